/*
 * Holds a concept group's date bounds and occurrence count and renders them as readable text such
 * as "at least 2 times since 2010-01-01".
 */
package net.obranor.api.qep

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Dates are epoch milliseconds.
 */
case class ConceptGroupOptions(startDate: Option[Long], endDate: Option[Long], occurrences: Int) {
  def toDisplayableString: String = {
    def day(millis: Long) = new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis))

    // A count of 0 or 1 adds no text; only counts above one are stated.
    val occurrencesString = if (occurrences > 1) Some(s"at least $occurrences times") else None
    val datesString = (startDate, endDate) match {
      case (Some(start), Some(end)) => Some(s"between ${day(start)} and ${day(end)}")
      case (Some(start), None) => Some(s"since ${day(start)}")
      case (None, Some(end)) => Some(s"until ${day(end)}")
      case (None, None) => None
    }
    (occurrencesString ++ datesString).mkString(" ")
  }
}
