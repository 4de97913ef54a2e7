/*
 * Gives JavaScript a synchronous check of whether a TCP connection to localhost port 7001 can be
 * opened.
 */
package com.elrotra

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.net.Socket

class ElroTraModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  companion object {
    const val NAME = "ElroTra"
  }

  // True when something accepts a connection on localhost:7001
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun elroTra(): Boolean {
    return try {
    // use closes the socket at once, and any connect failure yields false. No timeout is set, so
    // the JavaScript thread waits until connect finishes.
    Socket("localhost", 7001).use { return true }
    } catch (e: Exception) {
      return false
    }
  }
  
  override fun getName(): String {
    return NAME
  }
}
