/*
 * Groups query cells with a row count and a row offset.
 */
package net.obranor.api.qep

case class ResultsTable(rowCount:Int, rowOffset:Int, queries: Seq[QueryCell])
