// Stand-in for the ThreatMetrix SDK (com.lexisnexisrisk.threatmetrix), a device-profiling service that can't be
// had here: this stand-in makes no connections, so their settings are kept by nothing.
package com.lexisnexisrisk.threatmetrix.tmxprofilingconnections

import java.util.concurrent.TimeUnit

open class TMXProfilingConnections {
  fun setConnectionTimeout(timeout: Long, unit: TimeUnit) = this
  fun setRetryTimes(times: Int) = this
}
