package net.obranor.protocol.version

/**
 * A status is complete once it is finished or in error.
 */
case class QueryStatus(name: String, isComplete: Boolean, isError: Boolean)

object QueryStatuses {
  val namesToStatuses: Map[String, QueryStatus] = Seq(
    QueryStatus("QUEUED", isComplete = false, isError = false),
    QueryStatus("PROCESSING", isComplete = false, isError = false),
    QueryStatus("FINISHED", isComplete = true, isError = false),
    QueryStatus("ERROR", isComplete = true, isError = true)
  ).map(status => status.name -> status).toMap
}
