// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect

import android.util.Log

/** Writes the collector's requests and answers to the Android log at DEBUG level. */
object VGSCollectLogger {
  enum class Level { DEBUG, NONE }

  private var level = Level.NONE

  fun setLogLevel(level: Level) {
    this.level = level
  }

  fun debug(message: String) {
    if (level == Level.DEBUG) Log.d("VGSCollect", message)
  }
}
