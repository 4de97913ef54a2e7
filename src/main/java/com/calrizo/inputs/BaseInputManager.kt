/*
 * Applies JS props to the secure input views and tracks which connection and validator props
 * changed during each prop batch. Setters record changed names per view. After React applies a
 * batch, onAfterUpdateTransaction passes those names to the view's update and then clears them, so
 * the view can decide whether to bind a collector or reconfigure validators. Dropping a view
 * unbinds it from its collector.
 */
package com.calrizo.inputs

import android.graphics.Color
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.verygoodsecurity.vgscollect.core.VGSCollect
import com.verygoodsecurity.vgscollect.view.InputFieldView
import java.util.Collections

// collectors shared by all inputs of the same group, keyed by groupId; the module's thread and the UI thread both use it
val vgsCollectors: MutableMap<String, VGSCollect> = Collections.synchronizedMap(hashMapOf())

abstract class BaseInputManager<T : BaseInputView<out InputFieldView>>(private val reactApplicationContext: ReactApplicationContext) :
  SimpleViewManager<T>() {
  companion object {
    const val TAG = "BaseInputManager"

    internal val inkLightest = Color.parseColor("#CBD8D6")
    val inkLight = Color.parseColor("#677370")
    val ink = Color.parseColor("#122C26")
    val blue = Color.parseColor("#005CC4")

    /**
     * Changed prop names per view for the current batch, shared by every manager subclass through
     * the companion.
     */
    val vgsCollectViewTransactions: HashMap<BaseInputView<*>, ArrayList<String>> = hashMapOf()

    fun addChangedPropToTransaction(
      view: BaseInputView<*>,
      changedProp: String
    ) {
      // The list is created on the first change. A prop set twice in one batch is appended twice,
      // which is harmless because update only tests membership.
      if (vgsCollectViewTransactions[view] == null) {
        vgsCollectViewTransactions[view] = arrayListOf();
      }
      vgsCollectViewTransactions[view]!!.add(changedProp);
    }
  }

  override fun getName(): String = "BaseInputManager"

  override fun onAfterUpdateTransaction(view: T) {
    super.onAfterUpdateTransaction(view)
    // A batch that touched no tracked prop, such as one setting only placeholder, still calls
    // update with an empty list, which changes nothing.
    view.update(vgsCollectViewTransactions[view] ?: arrayListOf())
    // Removing the entry makes the next batch start empty; left in place, old names would make a
    // later update rebind the collector again.
    vgsCollectViewTransactions.remove(view)
  }

  override fun onDropViewInstance(view: T) {
    super.onDropViewInstance(view)
    view.unbindTextFieldFromCollector()
  }


  /* PROPS START */
  @ReactProp(name = "borderColor", defaultInt = -3417898)
  fun setBorderColor(view: T, colorHexInt: Int) {
    //RN sends the color as an int, so manually convert it to a hex string.
    val colorHexString = "#${colorHexInt.toUInt().toString(16).padStart(8, '0')}"
    // Example: -16777216 becomes 4278190080 unsigned, hex ff000000, giving #ff000000. padStart
    // keeps small values at eight digits, so 255 gives #000000ff.
    view.layout.setBoxStrokeColor(Color.parseColor(colorHexString))
  }

  @ReactProp(name = "fieldName")
  fun setFieldName(view: T, fieldName: String) {
    if(view.fieldName != fieldName) addChangedPropToTransaction(view, "fieldName")

    // A name such as cardNumber is stored and sent to the field as variables.cardNumber.
    val formattedFieldName = "variables.${fieldName}"
    view.fieldName = formattedFieldName
    view.input?.setFieldName(formattedFieldName)
  }

  @ReactProp(name = "groupId")
  fun setGroupId(view: T, groupId: String) {
    if(view.groupId != groupId) addChangedPropToTransaction(view, "groupId")

    view.groupId = groupId
  }

  @ReactProp(name = "placeholder")
  fun setPlaceholder(view: T, placeholder: String?) {
    view.input?.setHint(placeholder)
  }

  @ReactProp(name = "regExpValidators")
  fun setRegExpValidators(view: T, regExpValidators: ReadableArray?) {
    if(view.regExpValidators != regExpValidators) addChangedPropToTransaction(view, "regExpValidators")

    view.regExpValidators = regExpValidators
  }

  @ReactProp(name = "required", defaultBoolean = false)
  fun setRequired(view: T, required: Boolean = false) {
    view.input?.setIsRequired(required)
  }

  @ReactProp(name = "vgsEnvironment")
  fun setVgsEnvironment(view: T, vgsEnvironment: String) {
    if(view.vgsEnvironment != vgsEnvironment) addChangedPropToTransaction(view, "vgsEnvironment")

    view.vgsEnvironment = vgsEnvironment
  }

  @ReactProp(name = "vgsVaultId")
  fun setVgsVaultId(view: T, vgsVaultId: String) {
    if(view.vgsVaultId != vgsVaultId) addChangedPropToTransaction(view, "vgsVaultId")

    view.vgsVaultId = vgsVaultId
  }

  @ReactProp(name = "vgsHostName")
  fun setVgsHostName(view: T, vgsHostName: String) {
    if(view.vgsHostName != vgsHostName) addChangedPropToTransaction(view, "vgsHostName")

    view.vgsHostName = vgsHostName
  }
  /* PROPS END */

  /* EXPORT EVENTS */
  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
    // Maps each native event name to the JS prop that receives it; for example, textChange is
    // delivered to onEdit.
    return mapOf(
      "inputBlur" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onBlur")),
      "inputFocus" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onFocus")),
      "textChange" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onEdit"))
    )
  }
}
