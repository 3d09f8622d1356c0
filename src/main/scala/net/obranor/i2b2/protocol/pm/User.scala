/*
 * Pairs a username with the domain it belongs to.
 */
package net.obranor.i2b2.protocol.pm

case class User(username: String, domain: String)
