/*
 * Pairs one results row with patient and site counts held as Long values.
 */
package net.obranor.api.qep

case class SelectedQueryData(patientCount:Long, siteCount:Long, queryResult:ResultsRow)
