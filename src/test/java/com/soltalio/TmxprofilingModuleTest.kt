/*
 * Tests TmxprofilingModule.profileDevice through a mock Promise, for a module with a React context
 * and for one built with null.
 */
package com.soltalio

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import host.Host
import host.WithHost
import org.junit.Assert.assertEquals
import org.junit.Test

class TmxprofilingModuleTest : WithHost() {
  @Test
  fun `profileDevice resolves the session id and status`() {
    val module = host.module<TmxprofilingModule>()
    val (outcome, first) = Host.settle(Promise::class.java) { module.profileDevice(it) }
    val second = Host.settle(Promise::class.java) { module.profileDevice(it) }[1] as ReadableMap
    first as ReadableMap
    assertEquals("resolve" to "Okay", outcome to first.getString("completionStatus"))
    assertEquals("Profiling completed", first.getString("completionDescription"))
    // The session id is expected to be 36 characters, the length of a UUID string in 8-4-4-4-12
    // groups, and to differ between the two calls.
    assertEquals(36 to true, first.getString("sessionId")!!.length to (first.getString("sessionId") != second.getString("sessionId")))
  }

  @Test
  fun `profileDevice rejects with the status when the module has no context`() {
    val outcome = Host.settle(Promise::class.java) { TmxprofilingModule(null).profileDevice(it) }
    // Without a context the promise rejects with the code "Create Event Error".
    assertEquals(listOf("reject", "Create Event Error", "Exception: Missing context"), outcome)
  }
}
