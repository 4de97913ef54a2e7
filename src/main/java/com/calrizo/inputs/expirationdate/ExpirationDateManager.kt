/*
 * Registers the expiration-date field with React Native as VGSExpirationDateField; each instance
 * is built by adding the view's input to its layout, then that layout to the view itself.
 */
package com.calrizo.inputs.expirationdate

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.calrizo.inputs.BaseInputManager

class ExpirationDateManager(reactApplicationContext: ReactApplicationContext) :
  BaseInputManager<ExpirationDateView>(reactApplicationContext) {

  override fun getName(): String {
    return "VGSExpirationDateField"
  }

  override fun createViewInstance(themedReactContext: ThemedReactContext): ExpirationDateView {
    val view = ExpirationDateView(themedReactContext)
    view.apply {
      layout.addView(input)
      addView(layout)
    }
    return view
  }

}
