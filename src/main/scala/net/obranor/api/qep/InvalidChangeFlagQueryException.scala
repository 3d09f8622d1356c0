/*
 * Carries a flag change's values; the reason becomes the exception message.
 */
package net.obranor.api.qep

case class InvalidChangeFlagQueryException(flagged: Boolean, message: String, reason: String) extends Exception(reason)
