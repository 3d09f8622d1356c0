/*
 * Tests the path from i2b2 XML through QueryDefinition to concept groups, their join with ontology
 * terms, and the readable HTML criteria. Most tests share a two-panel query: Diabetes or Glucose
 * above 200 mg/dL at least twice since 2010-01-01, and Pregnancy excluded within the same visit.
 */
package net.obranor.api.qep

import net.obranor.api.ontology.{CodeCategory, OntologyPath, OntologyTerm}
import net.obranor.protocol.query._
import org.junit.Assert._
import org.junit.Test

class QueryCriteriaTest {
  /**
   * Triple quotes keep the backslashes literal, so these match the item_key text exactly.
   */
  private val diabetes = """\\i2b2\Diagnoses\Diabetes\"""
  private val glucose = """\\i2b2\Labs\Glucose\"""
  private val pregnancy = """\\i2b2\Diagnoses\Pregnancy\"""

  /**
   * Unlike the example query, this one sets invert to 0 and puts value_type last, and the tests
   * expect the same parsed result.
   */
  private val twoPanelXml =
    s"""<query_definition>
       |  <panel>
       |    <panel_date_from>2010-01-01</panel_date_from>
       |    <invert>0</invert>
       |    <total_item_occurrences>2</total_item_occurrences>
       |    <item><item_name>Diabetes</item_name><item_key>$diabetes</item_key></item>
       |    <item>
       |      <item_name>Glucose</item_name><item_key>$glucose</item_key>
       |      <constrain_by_value>
       |        <value_operator>GT</value_operator><value_constraint>200</value_constraint>
       |        <value_unit_of_measure>mg/dL</value_unit_of_measure><value_type>NUMBER</value_type>
       |      </constrain_by_value>
       |    </item>
       |  </panel>
       |  <panel>
       |    <panel_timing>SAMEVISIT</panel_timing>
       |    <invert>1</invert>
       |    <item><item_name>Pregnancy</item_name><item_key>$pregnancy</item_key></item>
       |  </panel>
       |</query_definition>""".stripMargin

  private def conceptGroups(xml: String): List[ConceptGroup] =
    // Both gets throw if parsing fails or no panel is found.
    ConceptGroup.expresionToListOfConceptGroup(QueryDefinition.fromI2b2(xml).get.expr.get)

  @Test def readsConceptGroups(): Unit = {
    val List(first, second) = conceptGroups(twoPanelXml)
    assertEquals(List(Concept("Diabetes", diabetes, None),
      Concept("Glucose", glucose, Some(ConceptValueConstraint(NUMBER_CONSTRAINT, "GT", "200", Some("mg/dL"))))), first.concepts)
    assertEquals((None, false, 2), (first.panelTiming, first.isExcluded, first.options.occurrences))
    assertEquals((Some("SAMEVISIT"), true), (second.panelTiming, second.isExcluded))
  }

  @Test def joinsOntologyFields(): Unit = {
    val List(first, second) = conceptGroups(twoPanelXml)
    // Diabetes and Pregnancy have no ontology term, so the test expects them dropped from the
    // joined concepts while the group keeps its timing, exclusion and options.
    val terms = Map(diabetes -> None, glucose -> Some(OntologyTerm("Lab", isLab = true)), pregnancy -> None)

    assertEquals(List(ConceptWithOntologyFields("Glucose", glucose, "Lab", isLab = true, first.concepts(1).constraint)),
      ConceptGroupWithOntologyFields(first, terms).concepts)
    assertEquals(ConceptGroupWithOntologyFields(Nil, Some("SAMEVISIT"), isExcluded = true, second.options),
      ConceptGroupWithOntologyFields(second, terms))
  }

  @Test def rendersReadableCriteria(): Unit = {
    // The Lab prefix comes from the Labs path in the category map, > is escaped as &gt;, and the
    // inverted second panel reads "and without".
    assertEquals("""<span class="criteriaPanelSeparator">Find patients with</span> (Diabetes) or (Lab Glucose &gt; 200 mg/dL)""" +
      """ at least 2 times since 2010-01-01 <span class="criteriaPanelSeparator">and without</span> (Pregnancy)""",
      ResultsRow.getHtmlReadableQueryText(twoPanelXml, Map(OntologyPath("""\\i2b2\Labs\""") -> CodeCategory("Lab"))))
  }

  @Test def fallsBackOnUnparsableXmlAndSubqueries(): Unit = {
    val fallback = ResultsRow.getHtmlReadableQueryText("not xml", Map.empty)
    assertTrue(fallback.startsWith("This criteria set originated"))
    // A query with a subquery is expected to give the same fallback text as unreadable XML.
    assertEquals(fallback, ResultsRow.getHtmlReadableQueryText(
      twoPanelXml.replace("</query_definition>", "<subquery/></query_definition>"), Map.empty))
  }

  @Test def dropsTextConstraint(): Unit = {
    // TEXT names no ConstraintType, so the concept is expected to carry no constraint.
    val smoker = Constrained(SimpleExpression("Smoker", """\\i2b2\Smoker\"""), Some(ValueConstraint("TEXT", "LIKE", "never", None)))
    assertEquals(List(Concept("Smoker", """\\i2b2\Smoker\""", None)),
      ConceptGroup.expresionToListOfConceptGroup(smoker).head.concepts)
  }

  @Test def refusesAndBelowTopLevel(): Unit = {
    // And at the top is split into groups, as with twoPanelXml, but under Not it is refused.
    val nested = Not(And(Seq(SimpleExpression("Smoker", """\\i2b2\Smoker\"""))))
    assertThrows(classOf[IllegalArgumentException], () => { ConceptGroup.expresionToListOfConceptGroup(nested); () })
  }
}
