// Stand-in for FullStory's FS, a session-recording service that can't be had here: warnings go to the Android log.
package com.fullstory

import android.util.Log

object FS {
  fun log_w(tag: String, message: String) {
    Log.w(tag, message)
  }
}
