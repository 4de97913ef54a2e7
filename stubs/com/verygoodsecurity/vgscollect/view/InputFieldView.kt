// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.verygoodsecurity.vgscollect.core.model.state.FieldState

/** A text input whose state follows from its text and its rules. */
abstract class InputFieldView(context: Context) : EditText(context) {
  interface OnTextChangedListener {
    fun onTextChange(view: InputFieldView, isEmpty: Boolean)
  }

  private var fieldName: String? = null
  private var dirty = false
  private var validation = true
  private val listeners = ArrayList<OnTextChangedListener>()
  var isRequired = false

  val state: FieldState
    get() {
      val value = value()
      val errors = when {
        value.isEmpty() -> listOfNotNull("Field is required".takeIf { isRequired })
        validation -> errors(value)
        else -> emptyList()
      }
      return FieldState(fieldName, errors.isEmpty(), value.length, errors)
    }

  init {
    addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(s: Editable) {
        val formatted = format(s.toString())
        if (formatted != s.toString()) {
          // replacing the text runs this again with the formatted text, which the listeners get
          s.replace(0, s.length, formatted)
          return
        }
        dirty = true
        listeners.forEach { it.onTextChange(this@InputFieldView, s.isEmpty()) }
      }
    })
  }

  /** The failing rules' messages for a non-empty value. */
  protected abstract fun errors(value: String): List<String>

  /** The text as it is shown. */
  protected open fun format(text: String) = text

  /** The text as it is sent. */
  protected open fun value() = text.toString()

  /** The values that a collector sends for this field, under their names. */
  open fun values(): Map<String, Any?> = fieldName?.let { mapOf(it to value()) }.orEmpty()

  fun setFieldName(name: String) {
    fieldName = name
  }

  fun setIsRequired(required: Boolean) {
    isRequired = required
  }

  fun enableValidation(enable: Boolean) {
    validation = enable
  }

  /** True from the first edit on. */
  override fun isDirty() = dirty

  fun isContentEquals(other: InputFieldView) = value() == other.value()

  fun addOnTextChangeListener(listener: OnTextChangedListener) {
    listeners += listener
  }

  fun showKeyboard() {
    context.getSystemService(InputMethodManager::class.java)?.showSoftInput(this, 0)
  }

  fun hideKeyboard() {
    context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(windowToken, 0)
  }
}
