/*
 * Pairs a network query id, held as a String here, with a status string.
 */
package net.obranor.api.qep

case class RunQueryResponse(networkQueryId: String, status: String)
