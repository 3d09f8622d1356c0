/*
 * Wraps a result output name as a single string.
 */
package net.obranor.api.qep

case class ResultOutput(name: String)
