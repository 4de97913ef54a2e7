/*
 * Defines the card-verification-code field as a CardVerificationCodeEditText with the shared text
 * size, padding and ink colours, validation switched on and not required; the init block attaches
 * the edit handler.
 */
package com.calrizo.inputs.cardverification

import com.facebook.react.uimanager.ThemedReactContext
import com.calrizo.inputs.BaseInputManager
import com.calrizo.inputs.BaseInputView
import com.calrizo.utils.ResourceUtil
import com.verygoodsecurity.vgscollect.widget.CardVerificationCodeEditText

class CardVerificationView(context: ThemedReactContext) :
  BaseInputView<CardVerificationCodeEditText>(context) {

  override var input: CardVerificationCodeEditText = CardVerificationCodeEditText(context).apply {
    isRequired = false
    isFocusableInTouchMode = true;
    isFocusable = true
    textSize = 16f
    ResourceUtil.convertPxToDp(context, 16).apply {
      setPadding(this, 0, this, 0)
    }
    setTextColor(BaseInputManager.ink)
    setHintTextColor(BaseInputManager.inkLight)
    enableValidation(true)
  }

  /**
   * Adds no rules of its own, so checking rests on enableValidation(true) above.
   */
  override fun configureValidators() {

  }

  init {
    setOnEditHandler()
  }

}
