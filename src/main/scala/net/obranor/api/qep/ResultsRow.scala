/*
 * Builds one display row for a query and its per-site results. It also renders the query's stored
 * i2b2 XML as readable HTML criteria text. `apply` maps each stored result to a `QResult` and
 * derives the row's completion and error flags from all of them. It then renders the criteria
 * through `getHtmlReadableQueryText`, which calls `getQueryCriteriaFromConceptGroups`, which calls
 * `getQueryCriteriaFromConcepts` for each group. Patient and site totals count only results that
 * are complete and not in error.
 */
package net.obranor.api.qep

import net.obranor.api.ontology.{CodeCategory, OntologyPath}
import net.obranor.audit.Time
import net.obranor.protocol.query.QueryDefinition
import net.obranor.protocol.version.QueryStatuses
import net.obranor.qep.querydb.QueryAndResults

case class ResultsRow(query: QueryCell, results: Seq[QResult], siteCount: Long, patientCount: Long, isComplete: Boolean, dataVersion: Time)

object ResultsRow {
  private val panelSeparatorOpenTag = """<span class="criteriaPanelSeparator">"""
  private val panelSeparatorCloseTag = """</span>"""

  /**
   * Escapes the five HTML-special characters one at a time, so a display name such as `A<B`
   * becomes `A&lt;B`.
   */
  private def escapeHtml(text: String): String = text.flatMap {
    case '&' => "&amp;"
    case '<' => "&lt;"
    case '>' => "&gt;"
    case '"' => "&quot;"
    case '\'' => "&#39;"
    case c => c.toString
  }

  /**
   * Joins the groups with an "and" separator. For example, groups [(A) or (B)] and excluded [(C)]
   * give `Find patients with</span> (A) or (B) <span ...>and without</span> (C)` once the caller
   * adds the opening tag and "Find patients".
   */
  def getQueryCriteriaFromConceptGroups(conceptGroups : List[ConceptGroup], codeCategoryMap: Map[OntologyPath, CodeCategory]) : String = {
    // Closes the span that the caller or the join separator opened, so each "with" or "and
    // without" sits inside its own separator span.
    def renderPrefix(conceptGroup: ConceptGroup) = s"${if(conceptGroup.isExcluded) "without" else "with"}${panelSeparatorCloseTag}"

    def render(conceptGroup: ConceptGroup): String = {

      val prefix = renderPrefix(conceptGroup)
      s"${prefix} ${getQueryCriteriaFromConcepts(conceptGroup.concepts, codeCategoryMap)} ${conceptGroup.options.toDisplayableString}".trim
    }

    conceptGroups.map(render).mkString(s" ${panelSeparatorOpenTag}and ")
  }

  def getQueryCriteriaFromConcepts(concepts: List[Concept], codeCategoryMap: Map[OntologyPath, CodeCategory]) : String = {
    def renderConcept(concept: Concept) = {
      // Uses the first map entry whose path is a prefix of the concept's path, or an empty string
      // when no entry matches.
      val codeCategoryString:String = codeCategoryMap.find(candidate => concept.path.startsWith(candidate._1.path)).map(_._2.name).getOrElse("")

      val constraintString = escapeHtml(concept.constraint.map(_.toDisplayableString).getOrElse(""))

      // Trim removes the stray spaces an empty category or constraint would leave, so the result
      // reads `(Asthma)` rather than `( Asthma )`.
      val termString = s"${escapeHtml(codeCategoryString)} ${escapeHtml(concept.displayName)} ${constraintString}".trim

      s"(${termString})"
    }

    concepts.map(renderConcept).mkString(" or ")
  }

  def getHtmlReadableQueryText(queryXml:String,  pathToCodeCategoryMap: Map[OntologyPath,CodeCategory]):String = {
     val defaultMessage = "This criteria set originated in the SHRINE Legacy Webclient and includes criteria not supported in this web client."

    // XML that fails to parse becomes None, which leads to the default message.
    val queryDefOption: Option[QueryDefinition] = QueryDefinition.fromI2b2(queryXml).toOption

    val queryText = queryDefOption.flatMap { queryDef =>
      // Queries that contain subqueries are not rendered and fall back to the default message.
      if(!queryDef.subQueries.isEmpty) {
        None
      }
      else {
        queryDef.expr.map { expr =>
          import ConceptGroup.expresionToListOfConceptGroup

          //TODO: should this actually render 'with without'?
          val conceptGroups = expresionToListOfConceptGroup(expr)

          //NB: Can't do much reformatting with this, sorry.
          s"${panelSeparatorOpenTag}Find patients ${getQueryCriteriaFromConceptGroups(conceptGroups, pathToCodeCategoryMap)}"
        }
      }
    }
    queryText.getOrElse(defaultMessage)

  }

  def apply(queryResults: QueryAndResults, codeCategoryMap: Map[OntologyPath, CodeCategory], topicNameOption: Option[String] ): ResultsRow = {

    val networkQueryId = queryResults.fullQuery.query.networkId

    val results: Seq[QResult] = queryResults.fullResults.map(QResult.apply(networkQueryId, _))

    //NB: Crazy legacy logic! :(
    val isComplete: Boolean = results match {
      // An empty result list counts as incomplete.
      case res if res.isEmpty => false
      case res => res.forall(_.isComplete)
    }

    //TODO: This can go away
    // A status name not found in QueryStatuses counts as no error.
    val isQueryError: Boolean = QueryStatuses.namesToStatuses.get(queryResults.fullQuery.query.status).map(_.isError).getOrElse(false)

    val isResultsError: Boolean = results match {
      // An empty result list counts as not in error.
      case res if res.isEmpty => false
      case res => res.forall(_.isError)
    }

    val queryCriteria = getHtmlReadableQueryText(queryResults.fullQuery.query.queryXml,codeCategoryMap)


    val queryCell = QueryCell(queryResults.fullQuery, aggregatedIsComplete = isComplete, aggregatedIsError = isQueryError, aggregatedIsResultsError = isResultsError, truncated = true, queryCriteria = Some(queryCriteria), topicName = topicNameOption)

    // Stamps the row with the current time in milliseconds.
    val dataVersion = System.currentTimeMillis

    val patientsCountList = for {
      result <- results
      if result.isComplete && !result.isError
    } yield {
      // Negative counts are counted as zero. For example, complete non-error counts 10 and -1,
      // plus an error result of 5, give siteCount 2 and patientCount 10.
      if (result.count >= 0) result.count else 0L
    }

    val siteCount = patientsCountList.size
    val patientCount = patientsCountList.sum

    ResultsRow(queryCell, results, siteCount, patientCount, isComplete, dataVersion)
  }
}
