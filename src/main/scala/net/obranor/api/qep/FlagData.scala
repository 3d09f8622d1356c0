/*
 * Validates a query flag change before building it: the companion apply runs the checks and throws
 * InvalidChangeFlagQueryException when unflagging carries a message, or when flagging carries a
 * message that is blank, 1000 characters or longer, or starts with whitespace.
 */
package net.obranor.api.qep

case class FlagData(message: Option[String],flagged:Boolean)

object FlagData {
  def apply(message: Option[String], flagged:Boolean): FlagData = {
    validateFlagAndMessage(message, flagged)
    new FlagData(message, flagged)
  }

  def validateFlagAndMessage(message: Option[String], flagged:Boolean) {
    // None counts as an empty string, so an unflag with None passes and a flag with None fails the
    // blank check.
    val actualMessage: String = message.getOrElse("")

    if (!flagged && actualMessage.nonEmpty) {
      throw InvalidChangeFlagQueryException(flagged, actualMessage, "A flag message should not be specified when unflagging a query")

    } else if(flagged) {
      Option(actualMessage) match {
        case Some(actualMessage) if actualMessage.trim.isEmpty   => throw InvalidChangeFlagQueryException(flagged, actualMessage, "A flag message should be specified when flagging a query")
        case Some(actualMessage) if actualMessage.length >= 1000 => throw InvalidChangeFlagQueryException(flagged, actualMessage, "Must be less than 1000 characters")
        // For example, " note" is rejected here, while "note " passes.
        case Some(actualMessage) if actualMessage.matches("^[\\s]+?[\\s\\S]*") => throw InvalidChangeFlagQueryException(flagged, actualMessage, "Must not start with a space") // regex resolves as:  starts with '^' a whitespace  character '[\\s]','+?' one or more times, ungreedy , folowed by any character any number of times
        case _ =>
      }
    }
  }
}
