/*
 * Builds an ontology-enriched copy of a concept group. Only concepts whose path maps to a defined
 * ontology term are kept, in their original order, and each gains that term's category and lab
 * flag. Timing, exclusion and options are copied unchanged.
 */
package net.obranor.api.qep

import net.obranor.api.ontology.OntologyTerm

case class ConceptGroupWithOntologyFields(concepts: List[ConceptWithOntologyFields], panelTiming: Option[String], isExcluded: Boolean, options: ConceptGroupOptions)

object ConceptGroupWithOntologyFields {
  def apply(conceptGroup: ConceptGroup, pathToOntologyTerms: Map[String, Option[OntologyTerm]]): ConceptGroupWithOntologyFields = {

    val reloadableConcepts: List[ConceptWithOntologyFields] = for {
      concept: Concept <- conceptGroup.concepts
      //only include concepts that are found in the ontology
      if pathToOntologyTerms(concept.path).isDefined
      ontologyTerm = pathToOntologyTerms(concept.path).get
    } yield ConceptWithOntologyFields(concept.displayName, concept.path, ontologyTerm.conceptCategory, ontologyTerm.isLab, concept.constraint)

    new ConceptGroupWithOntologyFields(reloadableConcepts, conceptGroup.panelTiming, conceptGroup.isExcluded, conceptGroup.options)
  }
}
