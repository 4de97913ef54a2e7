// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.core.model.state

/** What a field holds, without its content; its toString is the readable text callers show. */
data class FieldState(
  val fieldName: String?,
  val isValid: Boolean,
  val contentLength: Int,
  val validationErrors: List<String>,
)
