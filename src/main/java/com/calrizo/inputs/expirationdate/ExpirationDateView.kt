/*
 * Defines the expiration-date field as an ExpirationDateEditText with the shared styling, a
 * spinner date picker and a month/two-digit-year pattern. Its fieldName setter also decides how
 * the date is serialized, and the init block attaches the edit handler.
 */
package com.calrizo.inputs.expirationdate

import com.facebook.react.uimanager.ThemedReactContext
import com.calrizo.inputs.BaseInputManager
import com.calrizo.inputs.BaseInputView
import com.calrizo.utils.ResourceUtil
import com.verygoodsecurity.vgscollect.view.core.serializers.VGSExpDateSeparateSerializer
import com.verygoodsecurity.vgscollect.view.date.DatePickerMode
import com.verygoodsecurity.vgscollect.widget.ExpirationDateEditText

class ExpirationDateView(context: ThemedReactContext) :
  BaseInputView<ExpirationDateEditText>(context) {

  override var input: ExpirationDateEditText = ExpirationDateEditText(context).apply {
    isRequired = false
    isFocusableInTouchMode = true;
    isFocusable = true
    textSize = 16f
    ResourceUtil.convertPxToDp(context, 16).apply {
      setPadding(this, 0, this, 0)
    }
    setTextColor(BaseInputManager.ink)
    setHintTextColor(BaseInputManager.inkLight)
    setDatePickerMode(DatePickerMode.SPINNER)
    setDateRegex("MM/yy")
  }

  override fun configureValidators() {

  }

  /**
   * A non-null name installs a serializer that sends month and year under two keys, e.g. "card"
   * gives "card.expMonth" and "card.expYear"; null leaves the serializer as it was but still
   * clears the stored name.
   */
  override var fieldName: String? = null
    set(value) {
      value?.let {
        input.setSerializer(VGSExpDateSeparateSerializer("$it.expMonth", "$it.expYear"))
      }
      field = value
    };

  init {
    setOnEditHandler()
  }

}
