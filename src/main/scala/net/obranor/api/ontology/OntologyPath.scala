/*
 * Wraps an ontology path string, used as a key to code categories.
 */
package net.obranor.api.ontology

case class OntologyPath(path: String)
