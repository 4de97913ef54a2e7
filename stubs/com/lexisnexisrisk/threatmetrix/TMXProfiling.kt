// Stand-in for the ThreatMetrix SDK (com.lexisnexisrisk.threatmetrix), a device-profiling service that can't be
// had here: profiling checks the config and completes with a fresh session id, with no network.
package com.lexisnexisrisk.threatmetrix

import android.content.Context
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

open class TMXConfig {
  internal var context: Context? = null
  internal var orgId: String? = null
  internal var fpServer: String? = null

  fun setContext(context: Context?) = apply { this.context = context }
  fun setOrgId(orgId: String) = apply { this.orgId = orgId }
  fun setFPServer(server: String) = apply { fpServer = server }

  // settings of the real service's network profiling, which this stand-in does not do
  fun disableOption(option: Long) = this
  fun setRegisterForLocationServices(register: Boolean) = this
  fun setProfilingConnections(connections: TMXProfilingConnections) = this
  fun setProfileTimeout(timeout: Long, unit: TimeUnit) = this
}

open class TMXProfilingOptions {
  /** The attributes go to the real service only. */
  fun setCustomAttributes(attributes: List<String?>) = this
}

interface TMXEndNotifier {
  fun complete(result: TMXProfilingHandle.Result)
}

open class TMXProfilingHandle {
  class Result(val sessionID: String, val status: Status)

  /** Its text is "Okay" on success. */
  class Status(private val text: String, val desc: String) {
    override fun toString() = text
  }
}

open class TMXProfiling protected constructor() {
  private var config: TMXConfig? = null

  fun init(config: TMXConfig) {
    this.config = config
  }

  /** Completes once, off the calling thread: "Okay" when the config holds a context, an org id and an FP server. */
  fun profile(options: TMXProfilingOptions, notifier: TMXEndNotifier) {
    val config = config
    val missing = listOfNotNull(
      "context".takeIf { config?.context == null },
      "org id".takeIf { config?.orgId == null },
      "FP server".takeIf { config?.fpServer == null },
    ).joinToString(", ")
    val status = if (missing.isEmpty()) {
      TMXProfilingHandle.Status("Okay", "Profiling completed")
    } else {
      TMXProfilingHandle.Status("Missing $missing", "The config holds no $missing")
    }
    thread { notifier.complete(TMXProfilingHandle.Result(UUID.randomUUID().toString(), status)) }
  }

  companion object {
    private val instance = TMXProfiling()

    @JvmStatic
    fun getInstance() = instance
  }
}
