/*
 * Defines the card-number field as a VGSCardNumberEditText styled like the other inputs, grouping
 * digits with spaces and showing the card brand icon at the left. The manager places this input
 * into the view's layout after construction, and the init block attaches the edit handler.
 */
package com.calrizo.inputs.cardnumber

import android.view.Gravity
import com.facebook.react.uimanager.ThemedReactContext
import com.calrizo.inputs.BaseInputManager
import com.calrizo.inputs.BaseInputView
import com.calrizo.utils.ResourceUtil
import com.verygoodsecurity.vgscollect.view.card.validation.payment.ChecksumAlgorithm
import com.verygoodsecurity.vgscollect.view.card.validation.rules.PaymentCardNumberRule
import com.verygoodsecurity.vgscollect.widget.VGSCardNumberEditText

class CardNumberView(context: ThemedReactContext) :
  BaseInputView<VGSCardNumberEditText>(context) {

  override var input: VGSCardNumberEditText = VGSCardNumberEditText(context).apply {
    isRequired = false
    isFocusableInTouchMode = true;
    isFocusable = true
    textSize = 16f
    ResourceUtil.convertPxToDp(context, 16).apply {
      setPadding(this, 0, this, 0)
    }
    setTextColor(BaseInputManager.ink)
    setHintTextColor(BaseInputManager.inkLight)
    setDivider(' ')
    setCardBrandIconGravity(Gravity.LEFT)
    enableValidation(true)
    // A number counts as valid only with at least 15 digits and a passing Luhn checksum.
    setRule(
      PaymentCardNumberRule.ValidationBuilder()
      .setAlgorithm(ChecksumAlgorithm.LUHN)
      .setAllowableMinLength(minValue = 15)
      .build()
    )
  }

  override fun configureValidators() {

  }

  init {
    setOnEditHandler()
  }

}
