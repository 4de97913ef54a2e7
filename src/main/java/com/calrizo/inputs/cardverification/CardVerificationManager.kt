/*
 * Registers the card-verification-code field with React Native as VGSCardVerificationField; each
 * instance is built by adding the view's input to its layout, then that layout to the view itself.
 */
package com.calrizo.inputs.cardverification

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.calrizo.inputs.BaseInputManager

class CardVerificationManager(reactApplicationContext: ReactApplicationContext) :
  BaseInputManager<CardVerificationView>(reactApplicationContext) {

  override fun getName(): String {
    return "VGSCardVerificationField"
  }

  override fun createViewInstance(themedReactContext: ThemedReactContext): CardVerificationView {
    val view = CardVerificationView(themedReactContext)
    view.apply {
      layout.addView(input)
      addView(layout)
    }
    return view
  }

}
