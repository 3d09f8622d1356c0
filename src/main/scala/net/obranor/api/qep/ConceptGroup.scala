/*
 * Turns a query expression tree into concept groups: a top-level And yields one group per child,
 * and any other expression yields a single group. Each group's expression is unwrapped through
 * timing, negation, date-bound and occurrence-limit wrappers, which become the group's fields and
 * options. The unwrapping stops at an Or or a simple-representation term, whose terms become
 * concepts along with any value constraint. Shapes that fit no case raise
 * IllegalArgumentException.
 */
package net.obranor.api.qep

import net.obranor.protocol.query._
import scala.annotation.tailrec

case class ConceptGroup(concepts: List[Concept], panelTiming: Option[String], isExcluded: Boolean, options: ConceptGroupOptions)

object ConceptGroup {
  def expresionToListOfConceptGroup(expr: Expression): List[ConceptGroup] = {
    expr match {
      // Each And child must reduce to one group, so an And nested directly inside another And is
      // rejected.
      case andExpr: And => andExpr.exprs.map(panelExpressionToConceptGroup(_)).toList
      case _ => List[ConceptGroup](panelExpressionToConceptGroup(expr))
    }
  }

  /**
   * Each wrapper overwrites the value the recursion has carried so far, so an inner wrapper of the
   * same kind wins over an outer one; occurrences stays 1 unless an OccuranceLimited is met.
   */
  @tailrec
  private def panelExpressionToConceptGroup(expr: Expression, panelTiming: Option[String] = None, isExcluded: Boolean = false,
                                            startDate: Option[Long] = None, endDate: Option[Long] = None, occurrences: Int = 1): ConceptGroup = {
    expr match {
      // unwrap timing, exclusion, date bounds and occurrence limits, collecting them as options
      case singleSub: HasSingleSubExpression => singleSub match {
        case withTime: WithTiming =>
          panelExpressionToConceptGroup(withTime.expr, Some[String](withTime.timing.name), isExcluded, startDate, endDate, occurrences)
        // Exclusion is only ever set to true, so two nested Not wrappers still leave the group
        // excluded.
        case not: Not => panelExpressionToConceptGroup(not.expr, panelTiming, isExcluded = true, startDate, endDate, occurrences)
        case bounded: DateBounded =>
          // Both bounds are replaced together, so a missing start here clears a start set by an
          // outer DateBounded.
          panelExpressionToConceptGroup(bounded.expr, panelTiming, isExcluded, bounded.start.map(DateBounded.xmlDateToLong), bounded.end.map(DateBounded.xmlDateToLong), occurrences)
        case limited: OccuranceLimited => panelExpressionToConceptGroup(limited.expr, panelTiming, isExcluded, startDate, endDate, limited.min)
      }
      case hasSimpleRep: HasSimpleRepresentation =>
        ConceptGroup(simpleRepresentationOrsToConceptList(hasSimpleRep), panelTiming, isExcluded, ConceptGroupOptions(startDate, endDate, occurrences))
      case _: Or =>
        ConceptGroup(simpleRepresentationOrsToConceptList(expr), panelTiming, isExcluded, ConceptGroupOptions(startDate, endDate, occurrences))
      case _: And => throw new IllegalArgumentException(s"An AND expression ($expr) cannot be made into a single concept group")
      case _ => throw new IllegalArgumentException(s"There is no appropriate concept group for expression: $expr")
    }
  }

  private def simpleRepresentationOrsToConceptList(expr: Expression): List[Concept] = {
    expr match {
      // Each Or child must itself be simple or constrained; a nested Or or And throws.
      case orExpr: Or => orExpr.exprs.map(hasSimpleRepresentationToConcept(_)).toList
      case _ => List[Concept](hasSimpleRepresentationToConcept(expr))
    }
  }

  @tailrec
  private def hasSimpleRepresentationToConcept(expr: Expression, constraint: Option[ConceptValueConstraint] = None): Concept = {
    expr match {
      case simple: SimpleExpression => Concept(simple.name, simple.value, constraint)

      case constrained: Constrained =>
        // The converter yields an Option, so flatten turns both an absent and an unconvertible
        // constraint into None.
        val conceptValueConstraint: Option[Option[ConceptValueConstraint]] = constrained.valueConstraint map { v =>
          ConceptValueConstraint.valueConstraintToConceptValueConstraint(v)
        }
        hasSimpleRepresentationToConcept(constrained.term, conceptValueConstraint.flatten)

      case x => throw new IllegalArgumentException(s"Can only map a SimpleExpression or Constrained to a Concept, given a $x")
    }
  }

}
