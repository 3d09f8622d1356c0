/*
 * Tests how ResultsRow aggregates per-site results for one stored query: completeness, site and
 * patient counts, error flags and the query cell.
 */
package net.obranor.api.qep

import net.obranor.qep.querydb.{FullQuery, FullQueryResult, QepQuery, QueryAndResults}
import org.junit.Assert._
import org.junit.Test

class ResultsRowTest {
  private val asthmaXml =
    """<query_definition><panel><item><item_name>Asthma</item_name><item_key>\\i2b2\Asthma\</item_key></item></panel></query_definition>"""

  /**
   * Each pair is a site's count and status; the ontology map is empty and the topic is fixed.
   */
  private def row(queryStatus: String, results: (Long, String)*): ResultsRow = {
    val fullResults = results.map { case (count, status) => FullQueryResult(count, status) }
    ResultsRow(QueryAndResults(FullQuery(QepQuery(42, queryStatus, asthmaXml)), fullResults), Map.empty, Some("Asthma study"))
  }

  @Test def buildsResultsRow(): Unit = {
    val resultsRow = row("FINISHED", 5L -> "FINISHED", 20L -> "FINISHED", 7L -> "PROCESSING", -1L -> "FINISHED", 3L -> "ERROR")

    assertEquals(Seq.fill(5)(42L), resultsRow.results.map(_.networkQueryId))
    // One PROCESSING site leaves the row incomplete; the three FINISHED sites are counted, and the
    // patients are 5 + 20, leaving out the -1, the PROCESSING 7 and the ERROR 3.
    assertEquals((false, 3L, 25L), (resultsRow.isComplete, resultsRow.siteCount, resultsRow.patientCount))
    assertEquals(QueryCell(FullQuery(QepQuery(42, "FINISHED", asthmaXml)), aggregatedIsComplete = false, aggregatedIsError = false,
      aggregatedIsResultsError = false, truncated = true,
      Some("""<span class="criteriaPanelSeparator">Find patients with</span> (Asthma)"""), Some("Asthma study")), resultsRow.query)
  }

  @Test def noResultsIsIncomplete(): Unit = {
    val resultsRow = row("QUEUED")
    assertEquals((false, 0L, 0L), (resultsRow.isComplete, resultsRow.siteCount, resultsRow.patientCount))
  }

  @Test def allResultsInError(): Unit = {
    val resultsRow = row("ERROR", 5L -> "ERROR", 20L -> "ERROR")
    // ERROR is a complete status, so all-errored results make the row complete with no sites
    // counted.
    assertEquals((true, true, true, 0L), (resultsRow.query.aggregatedIsResultsError, resultsRow.query.aggregatedIsError,
      resultsRow.isComplete, resultsRow.siteCount))
  }
}
