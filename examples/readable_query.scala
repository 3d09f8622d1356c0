// Prints the readable criteria and the concept groups of a two-panel i2b2 query definition.
import net.obranor.api.ontology.{CodeCategory, OntologyPath}
import net.obranor.api.qep.{ConceptGroup, ResultsRow}
import net.obranor.protocol.query.QueryDefinition

/**
 * Two panels: the first needs Diabetes or Glucose above 200 mg/dL at least twice since 2010-01-01,
 * the second excludes Pregnancy within the same visit.
 */
val queryXml =
  """<query_definition>
    |  <panel>
    |    <panel_date_from>2010-01-01</panel_date_from>
    |    <total_item_occurrences>2</total_item_occurrences>
    |    <item><item_name>Diabetes</item_name><item_key>\\i2b2\Diagnoses\Diabetes\</item_key></item>
    |    <item>
    |      <item_name>Glucose</item_name><item_key>\\i2b2\Labs\Glucose\</item_key>
    |      <constrain_by_value>
    |        <value_type>NUMBER</value_type><value_operator>GT</value_operator>
    |        <value_constraint>200</value_constraint><value_unit_of_measure>mg/dL</value_unit_of_measure>
    |      </constrain_by_value>
    |    </item>
    |  </panel>
    |  <panel>
    |    <panel_timing>SAMEVISIT</panel_timing>
    |    <invert>1</invert>
    |    <item><item_name>Pregnancy</item_name><item_key>\\i2b2\Diagnoses\Pregnancy\</item_key></item>
    |  </panel>
    |</query_definition>""".stripMargin

/**
 * Keyed by a path prefix; the test for this query expects the Glucose item, under that prefix, to
 * be shown as "Lab Glucose".
 */
val codeCategories = Map(OntologyPath("""\\i2b2\Labs\""") -> CodeCategory("Lab"))

println(ResultsRow.getHtmlReadableQueryText(queryXml, codeCategories))
// get throws if the XML cannot be read; a query with no panels has no expr and prints nothing.
QueryDefinition.fromI2b2(queryXml).get.expr.foreach { expr =>
  ConceptGroup.expresionToListOfConceptGroup(expr).foreach(println)
}
