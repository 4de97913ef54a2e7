/*
 * Tests the Expo module's profileDevice function, looked up by name in its definition and called
 * with a mock Expo Promise, once with a React context and once without.
 */
package com.jalbevex.expo.threatmetrix

import expo.modules.kotlin.Promise
import host.Host
import host.WithHost
import org.junit.Assert.assertEquals
import org.junit.Test

class JalbevexExpoThreatmetrixModuleTest : WithHost() {
  private fun profile() = Host.settle(Promise::class.java) { host.expoModule.definition().functions.getValue("profileDevice")(it) }

  @Test
  fun `profileDevice resolves a record with the session id and status`() {
    val (outcome, record) = profile()
    record as Map<*, *>
    assertEquals(setOf("sessionId", "completionStatus", "completionDescription"), record.keys)
    assertEquals("resolve" to "Okay", outcome to record["completionStatus"])
  }

  @Test
  fun `profileDevice rejects with a coded exception when the app context holds no react context`() {
    // With the react context cleared, the rejection carries the CodedException's class and
    // message.
    host.expoModule.appContext.reactContext = null
    assertEquals(listOf("reject", "CodedException: Missing context"), profile())
  }
}
