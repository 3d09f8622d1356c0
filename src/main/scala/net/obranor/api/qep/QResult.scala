package net.obranor.api.qep

import net.obranor.protocol.version.QueryStatuses
import net.obranor.qep.querydb.FullQueryResult

case class QResult(networkQueryId: Long, count: Long, isComplete: Boolean, isError: Boolean)

object QResult {
  /**
   * A status name not found in QueryStatuses is neither complete nor in error.
   */
  def apply(networkQueryId: Long, fullResult: FullQueryResult): QResult = {
    val status = QueryStatuses.namesToStatuses.get(fullResult.status)
    QResult(networkQueryId, fullResult.count, status.exists(_.isComplete), status.exists(_.isError))
  }
}
