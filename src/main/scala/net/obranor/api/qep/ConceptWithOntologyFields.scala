/*
 * Concept record that also carries a category string and an isLab boolean flag.
 */
package net.obranor.api.qep

case class ConceptWithOntologyFields(displayName: String, path: String, conceptCategory: String, isLab: Boolean, constraint: Option[ConceptValueConstraint])
