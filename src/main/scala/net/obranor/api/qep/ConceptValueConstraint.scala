/*
 * Describes a value constraint on a concept, built from a parsed ValueConstraint, and renders it
 * as readable text.
 */
package net.obranor.api.qep

import net.obranor.protocol.query.ValueConstraint

case class ConceptValueConstraint(constraintType: ConstraintType, operator: String, value: String, unitOfMeasure: Option[String]) {
  def toDisplayableString: String = constraintType match {
    case NUMBER_CONSTRAINT =>
      // Known operator codes become symbols and unknown ones are shown as given; GT, 200 and mg/dL
      // give "> 200 mg/dL".
      val symbol = ConceptValueConstraint.operatorSymbols.getOrElse(operator, operator)
      (Seq(symbol, value) ++ unitOfMeasure).mkString(" ")
    case FLAG_CONSTRAINT => s"flagged as $value"
  }
}

object ConceptValueConstraint {
  private val operatorSymbols = Map("GT" -> ">", "GE" -> ">=", "LT" -> "<", "LE" -> "<=", "EQ" -> "=", "BETWEEN" -> "between")

  /**
   * None when no ConstraintType is named by the value type, such as TEXT.
   */
  def valueConstraintToConceptValueConstraint(v: ValueConstraint): Option[ConceptValueConstraint] =
    // The value type must equal a constraint type's name exactly.
    Seq(FLAG_CONSTRAINT, NUMBER_CONSTRAINT).find(_.name == v.valueType).map { constraintType =>
      ConceptValueConstraint(constraintType, v.operator, v.value, v.unitOfMeasure)
    }
}
