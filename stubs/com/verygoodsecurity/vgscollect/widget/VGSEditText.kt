// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.widget.FrameLayout
import com.verygoodsecurity.vgscollect.view.InputFieldView
import com.verygoodsecurity.vgscollect.view.card.validation.rules.PaymentCardNumberRule
import com.verygoodsecurity.vgscollect.view.card.validation.rules.VGSInfoRule
import com.verygoodsecurity.vgscollect.view.core.serializers.VGSExpDateSeparateSerializer
import com.verygoodsecurity.vgscollect.view.date.DatePickerMode
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/** Free text, valid when it passes every rule it holds. */
open class VGSEditText(context: Context) : InputFieldView(context) {
  private val rules = ArrayList<VGSInfoRule>()

  fun appendRule(rule: VGSInfoRule) {
    rules += rule
  }

  fun setRules(rules: List<VGSInfoRule>) {
    this.rules.clear()
    this.rules += rules
  }

  fun setMaxLength(length: Int) {
    filters = arrayOf(InputFilter.LengthFilter(length))
  }

  override fun errors(value: String) = rules.flatMap { it.errors(value) }
}

/** A card number, shown in groups of four digits and sent as digits alone. */
class VGSCardNumberEditText(context: Context) : InputFieldView(context) {
  private var divider = ' '
  private var rule: PaymentCardNumberRule? = null

  fun setDivider(divider: Char) {
    this.divider = divider
  }

  /** This stand-in shows no card brand icon. */
  fun setCardBrandIconGravity(gravity: Int) {}

  fun setRule(rule: PaymentCardNumberRule) {
    this.rule = rule
  }

  override fun format(text: String) = text.filter(Char::isDigit).chunked(4).joinToString("$divider")

  override fun value() = text.filter(Char::isDigit).toString()

  override fun errors(value: String) = rule?.errors(value).orEmpty()
}

/** A card verification code: three or four digits. */
class CardVerificationCodeEditText(context: Context) : InputFieldView(context) {
  override fun errors(value: String) =
    listOfNotNull("Invalid card verification code".takeUnless { Regex("\\d{3,4}").matches(value) })
}

/** An expiration date in its date pattern, valid while its month has not passed. */
class ExpirationDateEditText(context: Context) : InputFieldView(context) {
  private var datePattern = "MM/yy"
  private var serializer: VGSExpDateSeparateSerializer? = null

  /** This stand-in has no date picker: the date is typed. */
  fun setDatePickerMode(mode: DatePickerMode) {}

  fun setDateRegex(pattern: String) {
    datePattern = pattern
  }

  fun setSerializer(serializer: VGSExpDateSeparateSerializer) {
    this.serializer = serializer
  }

  private fun date() = try {
    YearMonth.parse(value(), DateTimeFormatter.ofPattern(datePattern))
  } catch (e: DateTimeParseException) {
    null
  }

  override fun errors(value: String) = listOfNotNull(
    "Invalid expiration date".takeIf { date()?.isBefore(YearMonth.now()) ?: true }
  )

  override fun values(): Map<String, Any?> {
    val serializer = serializer ?: return super.values()
    val date = date()
    return mapOf(serializer.monthName to date?.monthValue, serializer.yearName to date?.year)
  }
}

/** The outlined box around an input. */
class VGSTextInputLayout(context: Context) : FrameLayout(context) {
  private val box = GradientDrawable()
  private var mode = 0
  var strokeColor = 0
    private set

  /** This stand-in shows no error text under the box. */
  fun setErrorEnabled(enabled: Boolean) {}

  /** 0: no box, 1: filled, 2: outlined. */
  fun setBoxBackgroundMode(mode: Int) {
    this.mode = mode
    draw()
  }

  fun setBoxBackgroundColor(color: Int) {
    box.setColor(color)
  }

  fun setBoxStrokeColor(color: Int) {
    strokeColor = color
    draw()
  }

  fun setBoxCornerRadius(topStart: Int, topEnd: Int, bottomStart: Int, bottomEnd: Int) {
    box.cornerRadii = listOf(topStart, topEnd, bottomEnd, bottomStart)
      .flatMap { listOf(it.toFloat(), it.toFloat()) }.toFloatArray()
  }

  private fun draw() {
    box.setStroke(if (mode == 2) 2 else 0, strokeColor)
    background = if (mode == 0) null else box
  }
}
