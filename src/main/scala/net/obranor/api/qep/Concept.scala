/*
 * Immutable record of a concept's display name, path and optional value constraint.
 */
package net.obranor.api.qep

case class Concept(displayName: String, path: String, constraint: Option[ConceptValueConstraint])
