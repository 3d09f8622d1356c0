/*
 * Parses i2b2 query XML into an Expression tree, where each panel becomes a nest of wrappers
 * around its items and sibling panels are joined by And. fromI2b2 finds the query_definition,
 * fromNode builds its panels and recurses into subqueries, and the panel and item builders read
 * trimmed values through text.
 */
package net.obranor.protocol.query

import javax.xml.datatype.DatatypeFactory
import scala.util.Try
import scala.xml.{Node, XML}

case class QueryDefinition(expr: Option[Expression], subQueries: Seq[QueryDefinition])

object QueryDefinition {
  private val datatypeFactory = DatatypeFactory.newInstance()

  /**
   * Reads the first query_definition element, the root itself or one inside a request.
   */
  def fromI2b2(xml: String): Try[QueryDefinition] = Try {
    val root = XML.loadString(xml)
    (root \\ "query_definition").headOption.map(fromNode).getOrElse {
      throw new IllegalArgumentException(s"No query_definition in: $xml")
    }
  }

  // A query_definition or a subquery: its panels joined by And, and its subqueries.
  private def fromNode(node: Node): QueryDefinition = {
    val panels = (node \ "panel").map(panelToExpression).toList
    val expr = panels match {
      case Nil => None
      case single :: Nil => Some(single)
      case several => Some(And(several))
    }
    QueryDefinition(expr, (node \ "subquery").map(fromNode))
  }

  private def text(node: Node, label: String): Option[String] =
    (node \ label).headOption.map(_.text.trim).filter(_.nonEmpty)

  /**
   * Wraps from the inside out: items, occurrence limit, date bounds, Not, then timing outermost;
   * the example's second panel becomes WithTiming(SAMEVISIT, Not(Pregnancy)).
   */
  private def panelToExpression(panel: Node): Expression = {
    val items = (panel \ "item").map(itemToExpression)
    // Zero or several items are joined by Or.
    val terms = if (items.size == 1) items.head else Or(items)

    val occurrences = text(panel, "total_item_occurrences").map(_.toInt).getOrElse(1)
    val limited = if (occurrences > 1) OccuranceLimited(occurrences, terms) else terms

    val start = text(panel, "panel_date_from").map(datatypeFactory.newXMLGregorianCalendar)
    val end = text(panel, "panel_date_to").map(datatypeFactory.newXMLGregorianCalendar)
    val bounded = if (start.isDefined || end.isDefined) DateBounded(start, end, limited) else limited

    // Only an invert of exactly 1 excludes; 0 or no invert keeps the panel.
    val excluded = if (text(panel, "invert").contains("1")) Not(bounded) else bounded
    text(panel, "panel_timing").fold(excluded)(timing => WithTiming(QueryTiming(timing), excluded))
  }

  private def itemToExpression(item: Node): Expression = {
    val simple = SimpleExpression((item \ "item_name").text.trim, (item \ "item_key").text.trim)
    (item \ "constrain_by_value").headOption.fold[Expression](simple) { c =>
      val constraint = ValueConstraint((c \ "value_type").text.trim, (c \ "value_operator").text.trim,
        (c \ "value_constraint").text.trim, text(c, "value_unit_of_measure"))
      Constrained(simple, Some(constraint))
    }
  }
}
