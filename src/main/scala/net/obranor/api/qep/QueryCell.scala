/*
 * Holds a stored query with its aggregated status flags, truncation, readable criteria and topic
 * name for a results row.
 */
package net.obranor.api.qep

import net.obranor.qep.querydb.FullQuery

case class QueryCell(fullQuery: FullQuery,
                     aggregatedIsComplete: Boolean,
                     aggregatedIsError: Boolean,
                     aggregatedIsResultsError: Boolean,
                     truncated: Boolean,
                     queryCriteria: Option[String],
                     topicName: Option[String])
