/*
 * Pairs a numeric topic id with its name; neither field is optional.
 */
package net.obranor.api.qep

case class TopicIdAndName(
  id: Long,
  name: String)
