package net.obranor.qep.querydb

case class QepQuery(networkId: Long, status: String, queryXml: String)

case class FullQuery(query: QepQuery)

/**
 * One site's result for a query.
 */
case class FullQueryResult(count: Long, status: String)

case class QueryAndResults(fullQuery: FullQuery, fullResults: Seq[FullQueryResult])
