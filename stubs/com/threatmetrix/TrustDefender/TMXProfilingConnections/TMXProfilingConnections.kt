// Stand-in for the ThreatMetrix SDK's older packaging (com.threatmetrix.TrustDefender): hands on to the newer one.
package com.threatmetrix.TrustDefender.TMXProfilingConnections

class TMXProfilingConnections : com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections()
