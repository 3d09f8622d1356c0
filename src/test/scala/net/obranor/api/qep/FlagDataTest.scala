/*
 * Tests how FlagData accepts or refuses a flag state and message, checking each refusal's reason.
 */
package net.obranor.api.qep

import org.junit.Assert._
import org.junit.Test

class FlagDataTest {
  @Test def flagsAndUnflagsAQuery(): Unit = {
    assertEquals(Some("Counts look off at one site"), FlagData(Some("Counts look off at one site"), flagged = true).message)
    assertFalse(FlagData(None, flagged = false).flagged)
    // An empty message counts as absent, so unflagging with it is accepted.
    assertFalse(FlagData(Some(""), flagged = false).flagged)
  }

  @Test def refusesInvalidFlagAndMessage(): Unit = {
    def reason(message: Option[String], flagged: Boolean): String =
      // getMessage is the reason, since the exception passes it to Exception.
      assertThrows(classOf[InvalidChangeFlagQueryException], () => { FlagData(message, flagged); () }).getMessage

    assertEquals("A flag message should not be specified when unflagging a query", reason(Some("why"), flagged = false))
    assertEquals("A flag message should be specified when flagging a query", reason(None, flagged = true))
    // A blank message gets the missing-message reason, not the leading-space one.
    assertEquals("A flag message should be specified when flagging a query", reason(Some("   "), flagged = true))
    // Exactly 1000 characters is already too long.
    assertEquals("Must be less than 1000 characters", reason(Some("x" * 1000), flagged = true))
    assertEquals("Must not start with a space", reason(Some(" why"), flagged = true))
  }
}
