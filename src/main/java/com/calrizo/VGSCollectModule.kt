/*
 * Exposes VGS Collect inputs and collectors to JavaScript as the "VGSCollect" native module.
 * Per-view calls (input state, content comparison, focus, blur) turn a React tag into a
 * BaseInputView on the UI thread. Collector calls look up a group ID in the shared vgsCollectors
 * map. sendData submits a group only when every field is valid, then turns the response into a
 * resolved data map or a rejection carrying the first error's code and message.
 */
package com.calrizo

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.UIManagerHelper
import com.calrizo.inputs.BaseInputView
import com.calrizo.inputs.cardnumber.CardNumberView
import com.calrizo.inputs.cardverification.CardVerificationView
import com.calrizo.inputs.expirationdate.ExpirationDateView
import com.calrizo.inputs.securetext.SecureTextView
import com.calrizo.inputs.vgsCollectors
import com.calrizo.utils.toWritableMap
import com.verygoodsecurity.vgscollect.VGSCollectLogger
import com.verygoodsecurity.vgscollect.core.HTTPMethod
import com.verygoodsecurity.vgscollect.core.model.network.VGSRequest
import com.verygoodsecurity.vgscollect.core.model.network.VGSResponse
import com.verygoodsecurity.vgscollect.widget.VGSEditText
import org.json.JSONObject

class VGSCollectModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return "VGSCollect"
  }

  override fun initialize() {
    super.initialize()

    // Collector logging is switched to DEBUG once, when React initializes the module.
    VGSCollectLogger.setLogLevel(VGSCollectLogger.Level.DEBUG)
  }

  /**
   * Asks whichever UI manager owns the tag to resolve it. A missing manager or view throws here,
   * and a view that is not a BaseInputView fails the cast. It is called only inside runOnUiThread
   * blocks in this class.
   */
  private fun findVgsCollectView(id: Int): BaseInputView<*> {
    val manager =
      UIManagerHelper.getUIManagerForReactTag(reactApplicationContext, id)
    val view = manager?.resolveView(id) as BaseInputView<*>?
    return view ?: throw Exception("The given view (ID $id) was not found in the view manager.")
  }

  @ReactMethod
  fun getInputState(viewTag: Int, promise: Promise) {
    // Without an activity there is no UI thread to post to, so the promise is rejected at once.
    val activity = currentActivity
      ?: return promise.reject("VGSCollectError", Exception("No current activity"))
    activity.runOnUiThread {
      try {
        val view = findVgsCollectView(viewTag)
        // Each input subclass exposes its own typed input, so state is read per type; any other
        // BaseInputView subclass is rejected.
        val state = when (view) {
          is CardNumberView -> view.input.state
          is CardVerificationView -> view.input.state
          is ExpirationDateView -> view.input.state
          is SecureTextView -> view.input.state
          else -> throw Exception("Could not get input state")
        }
        promise.resolve(state.toString())
      } catch (e: Throwable) {
        promise.reject("VGSCollectError", e)
      }
    }
  }

  @ReactMethod
  fun getCollectorState(groupId: String, promise: Promise) {
    val collect = vgsCollectors[groupId]
    if (collect != null) {
      val allStates = collect.allStates
      // The states go back as one string from toString, not as a structured map.
      promise.resolve(allStates.toString())
    } else {
      promise.reject("VGSCollectError", Exception("No VGS Collector found with that group ID"))
    }
  }

  @ReactMethod
  fun destroyCollector(groupId: String, promise: Promise) {
    var collect = vgsCollectors[groupId]
    if (collect != null) {
      // Removing the map entry is all this does, so later calls with this group ID reject until a
      // collector is stored under it again.
      vgsCollectors.remove(groupId)
      promise.resolve(true)
    } else {
      promise.reject("VGSCollectError", Exception("No VGS Collector found with that group ID"))
    }
  }

  @ReactMethod
  fun sendData(
    groupId: String,
    extraData: ReadableMap,
    customHeaders: ReadableMap,
    path: String,
    promise: Promise
  ) {
    val collect = vgsCollectors[groupId]
    if (collect != null) {
      val allStates = collect.allStates
      // all on an empty list is true, so a group with no fields passes this check.
      val isValid = allStates.all { it.isValid }
      if (!isValid) {
        promise.reject(
          "VGSCollectError",
          Exception("One or more fields in the group is invalid")
        )
        return
      }

      try {
        val headers = mutableMapOf<String, String>()
        // Each header value is cast to String, so a number or boolean value throws and is rejected
        // below as VGSCollectError.
        customHeaders.toHashMap().forEach() { (k, v) -> headers[k] = v as String }

        // submit returns the response directly, so this method waits for the whole request.
        val response =
          collect.submit(
            VGSRequest.VGSRequestBuilder()
              .setMethod(HTTPMethod.POST)
              .setPath(path)
              .setCustomData(extraData.toHashMap())
              .setCustomHeader(headers)
              .build()
          )

        when (response) {
          is VGSResponse.SuccessResponse -> {
            val responseBody =
              if (response.body != null) JSONObject(response.body) else null
            // The body is read as {"data": ..., "errors": ...}. For example, {"data":{"id":1}} has
            // no "errors" key, isNull is true, and the promise resolves with {id: 1}. A null body
            // makes this test null rather than true, so it falls to the error branch with every
            // value null.
            if (responseBody?.isNull("errors") == true) {
              val data = responseBody.getJSONObject("data")
              promise.resolve(data.toWritableMap())
            } else {
              // If "errors" is not an array of objects, the getters throw JSONException, which the
              // outer catch rejects.
              val errors = responseBody?.getJSONArray("errors")
              val error0 = errors?.getJSONObject(0)
              val extensions = error0?.getJSONObject("extensions")
              val errorCode = extensions?.getString("code")
              val errorMessage = error0?.getString("message")

              promise.reject(errorCode, Exception(errorMessage))
            }
          }
          else -> {
            // Non-success responses reject with the HTTP code as the error code and the raw body
            // as the message.
            promise.reject(response.code.toString(), Exception(response.body))
          }
        }
      } catch (e: Throwable) {
        promise.reject("VGSCollectError", e)
      }
    } else {
      promise.reject("VGSCollectError", Exception("No VGS Collector found with that group ID"))
    }
  }

  @ReactMethod
  fun hasSameContentAs(thisTextInputTag: Int, otherTextInputTag: Int, promise: Promise) {
    val activity = currentActivity
      ?: return promise.reject("VGSCollectError", Exception("No current activity"))
    activity.runOnUiThread {
      try {
        val thisInput = findVgsCollectView(thisTextInputTag).input
        val otherInput = findVgsCollectView(otherTextInputTag).input

        // Only VGSEditText inputs offer content comparison, so any other pairing is an error.
        if (thisInput is VGSEditText && otherInput is VGSEditText) {
          promise.resolve(thisInput.isContentEquals(otherInput))
        } else {
          throw Exception("Can only compare SecureTextInputs (type text)")
        }
      } catch (e: Throwable) {
        promise.reject("VGSCollectError", e)
      }
    }
  }

  @ReactMethod
  fun focus(viewTag: Int) {
    // Unlike the promise methods, focus and blur give no feedback when there is no activity.
    val activity = currentActivity ?: return
    activity.runOnUiThread {
      // A tag that no longer resolves to an input view is ignored.
      val input = try { findVgsCollectView(viewTag).input } catch (e: Exception) { null }

      // Focus comes first, then the soft keyboard is shown for the focused input.
      input?.requestFocus()
      input?.showKeyboard()
    }
  }

  @ReactMethod
  fun blur(viewTag: Int) {
    val activity = currentActivity ?: return
    activity.runOnUiThread {
      // A tag that no longer resolves to an input view is ignored.
      val input = try { findVgsCollectView(viewTag).input } catch (e: Exception) { null }

      // This mirrors focus: focus is cleared, then the keyboard is hidden.
      input?.clearFocus()
      input?.hideKeyboard()
    }
  }

  companion object {
    const val TAG = "VGSCollectModule"
  }
}
