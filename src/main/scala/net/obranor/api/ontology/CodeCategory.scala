/*
 * Holds a category name, such as "Lab", prefixed to matching concepts.
 */
package net.obranor.api.ontology

case class CodeCategory(name: String)
