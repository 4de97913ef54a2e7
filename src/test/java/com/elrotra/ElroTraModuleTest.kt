/*
 * Checks that elroTra reports whether something listens on localhost port 7001.
 */
package com.elrotra

import host.WithHost
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test

class ElroTraModuleTest : WithHost() {
  @Test
  fun `elroTra is true with a listener on localhost 7001 and false without`() {
    val module = host.module<ElroTraModule>()
    // use closes the socket before the second call, which then finds no listener.
    val listening = ServerSocket(7001, 1, InetAddress.getByName("localhost")).use { module.elroTra() }
    assertEquals(true to false, listening to module.elroTra())
  }
}
