package com.calrizo.utils

import android.content.Context

object ResourceUtil {
  /**
   * Converts a length in pixels to density-independent pixels, e.g. 16 px is 8 dp at density 2.
   */
  fun convertPxToDp(context: Context, px: Int): Int =
    (px / context.resources.displayMetrics.density).toInt()
}
