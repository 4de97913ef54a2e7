/*
 * Registers the free-form secure text field with React Native as VGSSecureTextField and maps four
 * props onto SecureTextView. Each setter adds the prop name to the transaction only when the value
 * differs from the one stored on the view, then stores it; the length setters also push limits
 * into the input at once, while secureTextEntry and keyboardType take effect only when the view's
 * update sees them among the changed props.
 */
package com.calrizo.inputs.securetext

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.calrizo.inputs.BaseInputManager
import com.verygoodsecurity.vgscollect.view.card.validation.rules.VGSInfoRule

class SecureTextManager(reactApplicationContext: ReactApplicationContext) :
  BaseInputManager<SecureTextView>(reactApplicationContext) {

  override fun getName(): String {
    return "VGSSecureTextField"
  }

  override fun createViewInstance(themedReactContext: ThemedReactContext): SecureTextView {
    val view = SecureTextView(themedReactContext)
    view.apply {
      layout.addView(input)
      addView(layout)
    }
    return view
  }

  /**
   * Besides capping typed length, each call appends another max-length rule to those already on
   * the input; configureValidators later builds one from the stored maxLength.
   */
  @ReactProp(name = "maxLength", defaultInt = Int.MAX_VALUE)
  fun setMaxLength(view: SecureTextView, maxLength: Int = Int.MAX_VALUE) {
    if (view.maxLength != maxLength) addChangedPropToTransaction(view, "maxLength")
    view.maxLength = maxLength

    view.input.setMaxLength(maxLength)
    view.input.appendRule(VGSInfoRule.ValidationBuilder()
      .setAllowableMaxLength(maxLength)
      .build()
    )
  }

  /**
   * Assigning view.minLength runs the view's setter, which appends a min-length rule as well, so
   * this call adds two.
   */
  @ReactProp(name = "minLength")
  fun setMinLength(view: SecureTextView, minLength: Int = 0) {
    if (view.minLength != minLength) addChangedPropToTransaction(view, "minLength")
    view.minLength = minLength

    view.input.appendRule(VGSInfoRule.ValidationBuilder()
      .setAllowableMinLength(minLength)
      .build()
    )
  }

  @ReactProp(name = "secureTextEntry")
  fun setSecureTextEntry(view: SecureTextView, secureTextEntry: Boolean = false) {
    if (view.secureTextEntry != secureTextEntry) addChangedPropToTransaction(view, "secureTextEntry")
    view.secureTextEntry = secureTextEntry
  }

  @ReactProp(name = "keyboardType")
  fun setKeyboardType(view: SecureTextView, keyboardType: String) {
    if (view.keyboardType != keyboardType) addChangedPropToTransaction(view, "keyboardType")
    view.keyboardType = keyboardType
  }

}
