/*
 * Pairs a concept category name with whether the term is a lab.
 */
package net.obranor.api.ontology

case class OntologyTerm(conceptCategory: String, isLab: Boolean)
