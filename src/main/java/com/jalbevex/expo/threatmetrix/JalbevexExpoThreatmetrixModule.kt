/*
 * Defines an Expo module whose profileDevice function runs a ThreatMetrix device profile and
 * settles the JavaScript promise from the SDK's completion callback. Each call builds connection
 * settings (30-second timeout, 2 retries) and a config with location registration turned off. It
 * then initializes the shared TMXProfiling instance and starts profiling with one custom
 * attribute. CompletionNotifier resolves with the session ID and status when the status reads
 * Okay, and rejects otherwise.
 */
package com.jalbevex.expo.threatmetrix

import com.lexisnexisrisk.threatmetrix.TMXConfig
import com.lexisnexisrisk.threatmetrix.TMXEndNotifier
import com.lexisnexisrisk.threatmetrix.TMXProfiling
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import java.util.concurrent.TimeUnit

class JalbevexExpoThreatmetrixModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("JalbevexExpoThreatmetrix")
    
    AsyncFunction("profileDevice") { promise: Promise ->
      val conn = TMXProfilingConnections()
      conn.setConnectionTimeout(30, TimeUnit.SECONDS)
      conn.setRetryTimes(2)

      val config = TMXConfig()
        .disableOption(64L)
        .setRegisterForLocationServices(false)
        .setContext(appContext.reactContext)
        .setOrgId("YOUR_ORG_ID")
        .setFPServer("profiling.example")
        .setProfilingConnections(conn)
        .setProfileTimeout(30, TimeUnit.SECONDS)

      val attributes: MutableList<String?> = ArrayList()
      attributes.add("React Native TMX libs 7.0")

      // The singleton is initialized on every call, always before profile is started.
      TMXProfiling.getInstance().init(config)
      TMXProfiling.getInstance().profile(TMXProfilingOptions().setCustomAttributes(attributes), CompletionNotifier(promise))
    }
  }

  inner class CompletionNotifier(val promise: Promise) : TMXEndNotifier {
    override fun complete(result: TMXProfilingHandle.Result) {
      val sessionID = result.sessionID
      val status = result.status.toString()
      val description = result.status.desc

      // The @Field properties become the keys of the object JavaScript receives.
      class CompletionMap(
        @Field val sessionId: String,
        @Field val completionStatus: String,
        @Field val completionDescription: String
      ) : Record

      // Only the status text "Okay" resolves; any other status rejects with that text as the error
      // code.
      if (status == "Okay") {
        promise.resolve(CompletionMap(sessionId = sessionID, completionStatus = status, completionDescription = description))
      } else {
        promise.reject(CodedException(status))
      }
    }
  }
}
