package net.obranor

package object audit {
  /**
   * Milliseconds since the epoch.
   */
  type Time = Long
}
