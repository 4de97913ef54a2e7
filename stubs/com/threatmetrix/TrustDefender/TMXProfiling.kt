// Stand-in for the ThreatMetrix SDK's older packaging (com.threatmetrix.TrustDefender), a device-profiling service
// that can't be had here: each class hands on to the newer packaging's stand-in.
package com.threatmetrix.TrustDefender

class TMXConfig : com.lexisnexisrisk.threatmetrix.TMXConfig()

class TMXProfilingOptions : com.lexisnexisrisk.threatmetrix.TMXProfilingOptions()

interface TMXEndNotifier : com.lexisnexisrisk.threatmetrix.TMXEndNotifier

class TMXProfilingHandle : com.lexisnexisrisk.threatmetrix.TMXProfilingHandle()

class TMXProfiling private constructor() : com.lexisnexisrisk.threatmetrix.TMXProfiling()
