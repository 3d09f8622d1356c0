/*
 * A closed set of constraint kinds, each holding a fixed name string.
 */
package net.obranor.api.qep

sealed abstract class ConstraintType(val name: String)
case object FLAG_CONSTRAINT extends ConstraintType("FLAG")
case object NUMBER_CONSTRAINT extends ConstraintType("NUMBER")
