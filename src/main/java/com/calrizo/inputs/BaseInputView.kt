/*
 * Wraps an input field in a FrameLayout with an outlined text-input layout, holds the connection
 * props React sets, and binds the field to a collector shared per groupId through vgsCollectors.
 * The manager calls update after each prop batch. Update binds only when all four connection props
 * arrive in one batch, and reconfigures validators when any validator prop changes.
 * unbindTextFieldFromCollector reverses the binding and destroys the collector once it has no
 * field states left. Text changes become textChange events carrying the current field state.
 */
package com.calrizo.inputs

import android.graphics.Color
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.Event
import com.fullstory.FS
import com.calrizo.utils.ResourceUtil
import com.calrizo.utils.VgsCollectEvent
import com.verygoodsecurity.vgscollect.core.Environment
import com.verygoodsecurity.vgscollect.core.VGSCollect
import com.verygoodsecurity.vgscollect.core.model.state.FieldState
import com.verygoodsecurity.vgscollect.view.InputFieldView
import com.verygoodsecurity.vgscollect.widget.CardVerificationCodeEditText
import com.verygoodsecurity.vgscollect.widget.ExpirationDateEditText
import com.verygoodsecurity.vgscollect.widget.VGSCardNumberEditText
import com.verygoodsecurity.vgscollect.widget.VGSEditText
import com.verygoodsecurity.vgscollect.widget.VGSTextInputLayout

abstract class BaseInputView<T : InputFieldView>(val themedContext: ThemedReactContext) :
  FrameLayout(themedContext) {
  companion object {
    const val TAG = "BaseInputView"

    // bound to Collector if all present
    private val propsNeededForCollectorConfiguration =
      arrayListOf("groupId", "vgsVaultId", "vgsEnvironment", "vgsHostName")
    /**
     * Unlike the collector props, any one of these in a batch is enough to rerun
     * configureValidators.
     */
    private val propsNeededForValidatorConfiguration =
      arrayListOf("regExpValidators", "minLength", "maxLength")
  }

  open var fieldName: String? = null
  var vgsVaultId: String? = null
  var vgsHostName: String? = null
  var vgsEnvironment: String? = null
  var groupId: String? = null
  var regExpValidators: ReadableArray? = null
  /**
   * Supplied by each subclass and may be null; several methods skip their work when it is.
   */
  abstract val input: T?
  val layout = createLayout(themedContext)
  private var collector: VGSCollect? = null
  val reactApplicationContext: ReactApplicationContext = themedContext.reactApplicationContext
  var initialized: Boolean = true

  /* lifecycle start */
  abstract fun configureValidators()

  open fun update(changedProps: ArrayList<String>) {
    // Example: a first batch with groupId, vgsVaultId, vgsEnvironment and vgsHostName binds. A
    // later batch changing only vgsHostName fails containsAll and leaves the existing binding
    // alone.
    val shouldSetupCollectorConfig = changedProps.containsAll(propsNeededForCollectorConfiguration)
    val shouldConfigureValidators = changedProps.any { it in propsNeededForValidatorConfiguration }

    if (shouldSetupCollectorConfig) {
      groupId?.let { setCollector(it) }
    }

    if (shouldConfigureValidators) {
      configureValidators()
    }
  }
  /* lifecycle end */

  private fun createLayout(reactContext: ThemedReactContext) =
    VGSTextInputLayout(reactContext).apply {
      setErrorEnabled(true)
      // outlined box
      setBoxBackgroundMode(2)
      setBoxBackgroundColor(Color.WHITE)
      // Same default as the borderColor prop, -3417898.
      setBoxStrokeColor(BaseInputManager.inkLightest)

      val radius = ResourceUtil.convertPxToDp(context, 4)
      setBoxCornerRadius(radius, radius, radius, radius)
    }

  fun isContentEquals(otherTextField: BaseInputView<*>): Boolean {
    return otherTextField.input?.let { input!!.isContentEquals(it) } ?: false
  }

  private fun setCollector(groupId: String) {
    // A collector already created by another view in the same group is reused, so all fields of
    // one group are bound to a single collector.
    val foundCollector = vgsCollectors[groupId]
    if (foundCollector != null && input != null) {
      foundCollector.bindView(this.input)
      collector = foundCollector
    } else {
      // Any other value, including null, throws before a collector is built.
      val vgsEnv = when (vgsEnvironment) {
        "sandbox" -> Environment.SANDBOX
        "live" -> Environment.LIVE
        else -> throw Exception("Invalid VGS Environment in .env file")
      }

      val vaultId = vgsVaultId
      val hostName = vgsHostName
      val activity = themedContext.currentActivity

      // null check
      if (input != null && vaultId != null && activity != null && hostName != null) {
        // If any of these is null, nothing is bound and collector stays null. The new collector is
        // put in vgsCollectors, so later views of the group take the first branch.
        val vgsCollect = VGSCollect.Builder(activity, vaultId)
          .setEnvironment(vgsEnv)
          .setHostname(hostName)
          .create()
        vgsCollectors[groupId] = vgsCollect
        vgsCollect.bindView(this.input)
        collector = vgsCollect
      }
    }
  }

  fun unbindTextFieldFromCollector() {
    // A view that was never bound to a collector only logs a warning.
    collector?.let {
      it.unbindView(this.input)
      // An empty state list is read as no fields left bound, so the collector is dropped.
      if (it.getAllStates().isEmpty()) {
        // The two-argument remove deletes the entry only while it still maps to this collector,
        // leaving a newer one under the same groupId in place.
        vgsCollectors.remove(groupId, it)
        it.onDestroy()
      }
    } ?: FS.log_w(TAG, "No VGS Collector found for this view")
  }

  /* event handlers start */
  internal fun fieldStateToEventPayload(fieldState: FieldState): WritableMap {
    val data = Arguments.createMap()
    data.putBoolean("isValid", fieldState.isValid)
    data.putInt("inputLength", fieldState.contentLength)
    this.input?.let { data.putBoolean("isDirty", it.isDirty()) }
    // validationErrors is always present, as an empty array when there are no errors.
    if (fieldState.validationErrors.isNotEmpty()) {
      val errorsArray = Arguments.fromList(fieldState.validationErrors)
      data.putArray("validationErrors", errorsArray)
    } else {
      data.putArray("validationErrors", Arguments.createArray())
    }

    return data;
  }


  /**
   * Only logs a warning; no focus or blur listeners are attached, so inputFocus and inputBlur are
   * not sent from here.
   */
  fun setOnFocusAndOnBlurHandler() {
    FS.log_w(TAG, "Focus/Blur handlers temporarily disabled")
  }

  fun setOnEditHandler() {
    input?.addOnTextChangeListener(object : InputFieldView.OnTextChangedListener {
      override fun onTextChange(view: InputFieldView, isEmpty: Boolean) {
        val surfaceId = UIManagerHelper.getSurfaceId(view)
        // The payload is null when no field state is available; id is this wrapper's React tag and
        // becomes the event target.
        val eventPayload = inputState?.let { fieldStateToEventPayload(it) };
        val event = VgsCollectEvent(surfaceId, id, "textChange", eventPayload)
        sendEvent(reactApplicationContext, event)
      }
    })
  }

  private fun sendEvent(reactApplicationContext: ReactApplicationContext, event: Event<*>) {
    // With no dispatcher for this tag, the event is dropped without error.
    val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactApplicationContext, id)
    dispatcher?.dispatchEvent(event)
  }
  /* event handlers end */

  /* state helpers start */
  private val inputState: FieldState?
    get() {
      return if (input is VGSEditText) {
        (input as VGSEditText).state
      } else if (input is VGSCardNumberEditText) {
        (input as VGSCardNumberEditText).state
      } else if (input is ExpirationDateEditText) {
        (input as ExpirationDateEditText).state
      } else if (input is CardVerificationCodeEditText) {
        (input as CardVerificationCodeEditText).state
      } else {
        (input as VGSEditText).state
      }
    }
/* state helpers end */
}
