/*
 * Registers the card-number field with React Native as VGSCardNumberField; each instance is built
 * by adding the view's input to its layout, then that layout to the view itself.
 */
package com.calrizo.inputs.cardnumber

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.calrizo.inputs.BaseInputManager

class CardNumberManager(reactApplicationContext: ReactApplicationContext) :
  BaseInputManager<CardNumberView>(reactApplicationContext) {

  override fun getName(): String {
    return "VGSCardNumberField"
  }

  override fun createViewInstance(themedReactContext: ThemedReactContext): CardNumberView {
    val view = CardNumberView(themedReactContext)
    view.apply {
      layout.addView(input)
      addView(layout)
    }
    return view
  }

}
