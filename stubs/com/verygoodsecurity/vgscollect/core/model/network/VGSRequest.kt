// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.core.model.network

import com.verygoodsecurity.vgscollect.core.HTTPMethod

class VGSRequest(
  val method: HTTPMethod,
  val path: String,
  val customData: Map<String, Any?>,
  val customHeader: Map<String, String>,
) {
  class VGSRequestBuilder {
    private var method = HTTPMethod.POST
    private var path = ""
    private var customData: Map<String, Any?> = emptyMap()
    private var customHeader: Map<String, String> = emptyMap()

    fun setMethod(method: HTTPMethod) = apply { this.method = method }
    fun setPath(path: String) = apply { this.path = path }
    fun setCustomData(data: Map<String, Any?>) = apply { customData = data }
    fun setCustomHeader(headers: Map<String, String>) = apply { customHeader = headers }
    fun build() = VGSRequest(method, path, customData, customHeader)
  }
}

/** A 2xx answer is a SuccessResponse; any other answer, or a failed connection, an ErrorResponse. */
sealed class VGSResponse(val body: String?, val code: Int) {
  class SuccessResponse(body: String?, code: Int) : VGSResponse(body, code)
  class ErrorResponse(body: String?, code: Int) : VGSResponse(body, code)
}
