/*
 * Models a parsed query as an immutable tree: And and Or join several subexpressions, single-child
 * wrappers add exclusion, timing, date bounds or an occurrence minimum, and leaves name a concept,
 * optionally with a value constraint.
 */
package net.obranor.protocol.query

import javax.xml.datatype.XMLGregorianCalendar

sealed trait Expression

case class And(exprs: Seq[Expression]) extends Expression
case class Or(exprs: Seq[Expression]) extends Expression

sealed trait HasSingleSubExpression extends Expression {
  def expr: Expression
}

case class Not(expr: Expression) extends HasSingleSubExpression

case class QueryTiming(name: String)
case class WithTiming(timing: QueryTiming, expr: Expression) extends HasSingleSubExpression

case class DateBounded(start: Option[XMLGregorianCalendar], end: Option[XMLGregorianCalendar], expr: Expression) extends HasSingleSubExpression

object DateBounded {
  /**
   * Converts through GregorianCalendar to epoch milliseconds, the unit ConceptGroupOptions
   * expects.
   */
  def xmlDateToLong(date: XMLGregorianCalendar): Long = date.toGregorianCalendar.getTimeInMillis
}

case class OccuranceLimited(min: Int, expr: Expression) extends HasSingleSubExpression

/**
 * Marks leaf forms: a named concept, or one with a value constraint.
 */
sealed trait HasSimpleRepresentation extends Expression

/**
 * name is the display name and value the concept path.
 */
case class SimpleExpression(name: String, value: String) extends HasSimpleRepresentation
case class Constrained(term: Expression, valueConstraint: Option[ValueConstraint]) extends HasSimpleRepresentation

/**
 * An i2b2 constrain_by_value: value_type, value_operator, value_constraint and value_unit_of_measure.
 */
case class ValueConstraint(valueType: String, operator: String, value: String, unitOfMeasure: Option[String])
