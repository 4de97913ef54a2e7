/*
 * Wraps a VGSEditText as a general text field whose keyboard, masking and validation follow React
 * props. The manager stores secureTextEntry and keyboardType here, and update rebuilds the input
 * type and reattaches the edit and focus handlers when either changes. configureValidators merges
 * regex rules from regExpValidators with the length limits into one list that replaces the input's
 * rules.
 */
package com.calrizo.inputs.securetext

import android.os.Build
import android.text.InputType
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_PHONE
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
import android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
import android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_URI
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import com.facebook.react.uimanager.ThemedReactContext
import com.calrizo.inputs.BaseInputManager
import com.calrizo.inputs.BaseInputView
import com.calrizo.utils.ResourceUtil
import com.verygoodsecurity.vgscollect.view.card.validation.rules.VGSInfoRule
import com.verygoodsecurity.vgscollect.widget.VGSEditText
import java.util.Locale

class SecureTextView(context: ThemedReactContext) :
  BaseInputView<VGSEditText>(context) {

  override var input: VGSEditText = VGSEditText(context).apply {
    isRequired = false
    isFocusableInTouchMode = true;
    isFocusable = true
    textSize = 16f
    ResourceUtil.convertPxToDp(context, 16).apply {
      setPadding(this, 0, this, 0)
    }
    setTextColor(BaseInputManager.ink)
    setHintTextColor(BaseInputManager.inkLight)
    // The number class holds until configureInputType sets the final type.
    inputType = TYPE_CLASS_NUMBER
  }

  /**
   * Null until the prop arrives; configureInputType treats null like false.
   */
  var secureTextEntry: Boolean? = null
  var keyboardType: String? = null
  /**
   * Every assignment appends one more min-length rule to the input; the initial 0 is set without
   * running this setter.
   */
  var minLength = 0
    set(minLength) {
      field = minLength
      input.appendRule(VGSInfoRule.ValidationBuilder().setAllowableMinLength(minLength).build())
    }

  /**
   * Stored only; configureValidators turns it into a max-length rule and the manager compares
   * against it to spot changes.
   */
  var maxLength: Int = Int.MAX_VALUE



  /**
   * super.update runs first; e.g. changedProps ["maxLength", "keyboardType"] gives numChanges 1,
   * so the input type is rebuilt and the edit and focus handlers are attached again.
   */
  override fun update(changedProps: ArrayList<String>) {
    super.update(changedProps)

    val numChanges = changedProps.filter { propsNeededForKeyboardSetup.contains(it) }.size

    // Whenever any of `propsNeededForKeyboardSetup` is changed we need to
    // configure TextInput's inputType and curtain other props
    if (numChanges > 0) {
      configureInputType()
      setOnEditHandler()
      setOnFocusAndOnBlurHandler()
    }
  }

  /**
   * Builds the whole rule list and replaces the input's rules with it: one regex rule per map
   * entry whose "validator" is a String, using its errorMessage or "Input is invalid", then min
   * and max length rules; entries of any other shape are skipped. E.g. a single entry {validator:
   * "^[0-9]+$"} yields three rules.
   */
  override fun configureValidators() {
    var rules: ArrayList<VGSInfoRule> = ArrayList()
    var customRules = this.regExpValidators?.toArrayList()
    if (customRules != null) {
      for (ruleRecord in customRules) {
        if (ruleRecord is Map<*, *>) {
          var value = ruleRecord.get("validator")
          var errorMessage = ruleRecord.get("errorMessage");
          var errorMessageStr = if (errorMessage != null) errorMessage.toString() else "Input is invalid";
          if (value is String) {
            rules.add(VGSInfoRule.ValidationBuilder()
              .setRegex(value, errorMessageStr)
              .build())
          }
        }
      }
    }
    rules.add(VGSInfoRule.ValidationBuilder()
      .setAllowableMinLength(minLength, "Input is too short")
      .build())
    rules.add(VGSInfoRule.ValidationBuilder()
      .setAllowableMaxLength(maxLength, "Input is too long")
      .build())

    input.setRules(rules)
  }

  /**
   * Changes the type only once the input has a positive id. E.g. text password 0x81 with
   * flagsToUnset TYPE_MASK_CLASS (0x0F) and flagsToSet TYPE_CLASS_NUMBER (0x02) gives 0x82.
   */
  internal fun updateInputTypeFlag(flagsToUnset: Int, flagsToSet: Int) {
    if (input.id > 0) {
      // check if input initialized
      // unset desired bit flags and set new values
      input.inputType = (input.inputType and flagsToUnset.inv()) or flagsToSet
    }
  }

  /**
   * Continuing that example, 0x82 has a number bit and the text password bit 0x80, so it becomes
   * 0x12 with TYPE_NUMBER_VARIATION_PASSWORD.
   */
  internal fun checkPasswordType() {
    if ((input.inputType and (TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_SIGNED or TYPE_NUMBER_FLAG_DECIMAL)) != 0
      && (input.inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
      // numeric inputs need the number variant of the password flag
      updateInputTypeFlag(flagsToUnset = TYPE_TEXT_VARIATION_PASSWORD, flagsToSet = TYPE_NUMBER_VARIATION_PASSWORD)
    }
  }

  /**
   * True only on API level 29 when the lowercased manufacturer contains the string checked below.
   */
  private fun shouldHideCursorForEmailTextInput(): Boolean {
    val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
    val isRedmiDevice = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && manufacturer.contains("xiaomi")
    return isRedmiDevice
  }

  private fun configureKeyboard(): Unit {
    // Keyboard names match case-insensitively; null or any unlisted name falls through to
    // TYPE_CLASS_TEXT.
    val flagsToSet: Int = when {
      "numeric".equals(this.keyboardType, ignoreCase = true) -> TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_DECIMAL or TYPE_NUMBER_FLAG_SIGNED
      "number-pad".equals(this.keyboardType, ignoreCase = true) -> TYPE_CLASS_NUMBER
      "decimal-pad".equals(this.keyboardType, ignoreCase = true) -> TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_DECIMAL
      "email-address".equals(this.keyboardType, ignoreCase = true) -> {
        if (shouldHideCursorForEmailTextInput()) {
          // hide the text cursor for email inputs on affected Xiaomi devices
          input.isCursorVisible = false
        }
        TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS
      }

      "phone-pad".equals(this.keyboardType, ignoreCase = true) -> TYPE_CLASS_PHONE
      "visible-password".equals(this.keyboardType, ignoreCase = true) -> TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
      "url".equals(this.keyboardType, ignoreCase = true) -> TYPE_TEXT_VARIATION_URI
      else -> TYPE_CLASS_TEXT
    }

    // replace the input class bits with the ones for the keyboard type
    updateInputTypeFlag(flagsToUnset = InputType.TYPE_MASK_CLASS, flagsToSet = flagsToSet)

    // make sure the password flag still matches the input class
    checkPasswordType()
  }

  /**
   * Overwrites the whole inputType rather than single bits; the numeric test is an exact,
   * case-sensitive lookup, so null or "Numeric" takes the text branch. E.g. "phone-pad" with
   * secureTextEntry true gives TYPE_CLASS_NUMBER or TYPE_NUMBER_VARIATION_PASSWORD.
   */
  private fun configureInputType(): Unit {
    val numeric = numericKeyboardTypes.contains(keyboardType);
    if (numeric) {
      if (secureTextEntry == true) {
        this.input.inputType = TYPE_CLASS_NUMBER or TYPE_NUMBER_VARIATION_PASSWORD
      } else {
        this.input.inputType = TYPE_CLASS_NUMBER
      }
    } else {
      if (secureTextEntry == true) {
        input.inputType = TYPE_TEXT_VARIATION_PASSWORD or TYPE_CLASS_TEXT
      } else {
        // The non-secure text branch uses the visible-password variation rather than plain text.
        input.inputType = TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or TYPE_CLASS_TEXT
      }
    }
  }

  companion object {
    /**
     * Names compared against changedProps in update to decide whether the input type must be
     * rebuilt.
     */
    val propsNeededForKeyboardSetup: ArrayList<String> = arrayListOf("secureTextEntry", "keyboardType")
    /**
     * Keyboard types that configureInputType gives the number class, including phone-pad.
     */
    val numericKeyboardTypes: ArrayList<String> = arrayListOf("numeric", "phone-pad", "number-pad", "decimal-pad")
  }

}
