/*
 * Tests the four VGS input fields through the Host's view managers by typing text and reading the
 * recorded textChange events, the inputs' state and the shared vgsCollectors map. Host.field puts
 * a field in the group "pay" with a vault id, an environment and the vault server's host name, so
 * it is bound on creation, while Host.create leaves those props to the test. WithHost gives each
 * test a fresh Host, whose close clears vgsCollectors.
 */
package com.calrizo

import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import com.calrizo.inputs.BaseInputView
import com.calrizo.inputs.cardnumber.CardNumberView
import com.calrizo.inputs.securetext.SecureTextView
import com.calrizo.inputs.vgsCollectors
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableMap
import host.WithHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class InputFieldsTest : WithHost() {
  /** Types each text and gives the textChange events' isValid and validationErrors. */
  private fun type(view: BaseInputView<*>, vararg texts: String) = texts.map { text ->
    view.input!!.setText(text)
    // The last event is read at once, so setText must record its textChange before returning, or
    // this text would pair with an earlier event.
    val (name, data) = host.events.last()
    assertEquals("textChange", name)
    (data as ReadableMap).getBoolean("isValid") to data.getArray("validationErrors")!!.toArrayList()
  }

  @Test
  fun `card number field binds to its group, shows grouped digits and needs Luhn and 15 digits`() {
    val card = host.field<CardNumberView>("VGSCardNumberField", 2, "cardNumber")
    // A field made by host.field is bound on creation, so the group's collector holds exactly this
    // field's state.
    assertEquals(listOf(card.input.state), vgsCollectors.getValue("pay").allStates)
    // Expected: the second number differs from the first only in its last digit and fails Luhn,
    // the third has 14 digits, one short, and the 15-digit fourth passes.
    assertEquals(
      listOf(
        true to emptyList(),
        false to listOf("Card number fails its checksum"),
        false to listOf("Card number is too short"),
        true to emptyList<String>(),
      ),
      type(card, "4111111111111111", "4111111111111112", "30569309025904", "378282246310005"),
    )
    card.input.setText("4111111111111111")
    // Sixteen digits show in groups of four, 19 characters, while inputLength counts only the 16
    // digits.
    assertEquals("4111 1111 1111 1111", card.input.text.toString())
    assertEquals(16.0, (host.events.last().second as ReadableMap).getDouble("inputLength"), 0.0)
  }

  @Test
  fun `card verification field takes three or four digits`() {
    val cvc = host.field<BaseInputView<*>>("VGSCardVerificationField", 2, "cvc")
    assertEquals(listOf(false, true, true, false), type(cvc, "12", "123", "1234", "12345").map { it.first })
  }

  @Test
  fun `expiration date field takes MM-yy naming a month that has not passed`() {
    val exp = host.field<BaseInputView<*>>("VGSExpirationDateField", 2, "exp")
    // 12/99 is valid, 01/20 is expected to name a month already gone, and 13/30 a month past 12.
    assertEquals(listOf(true, false, false), type(exp, "12/99", "01/20", "13/30").map { it.first })
  }

  @Test
  fun `secure text field checks its validators, minLength and maxLength and stops typing at maxLength until it is removed`() {
    val pin = host.field<SecureTextView>(
      "VGSSecureTextField", 2, "pin", "minLength", 4, "maxLength", 6, "secureTextEntry", true,
      "regExpValidators", JavaOnlyArray.of(mapOf("validator" to "^\\d+$", "errorMessage" to "Digits only")),
    )
    // 12a breaks the digits-only pattern and, at 3 characters, is under minLength 4, so both
    // messages come, pattern first; 123456789 is cut to maxLength 6 and passes.
    assertEquals(
      listOf(false to listOf("Digits only", "Input is too short"), true to emptyList()),
      type(pin, "12a", "123456789"),
    )
    assertEquals("123456", pin.input.text.toString())
    host.update(pin, "maxLength", null)
    pin.input.setText("123456789")
    assertEquals("123456789", pin.input.text.toString())
  }

  @Test
  fun `secure text field's input type follows keyboardType and secureTextEntry`() {
    val pin = host.field<SecureTextView>("VGSSecureTextField", 2, "pin", "secureTextEntry", true, "keyboardType", "numeric")
    // Starts numeric and secure, then changes one prop per update: the numeric keyboard gives the
    // number class, the others the text class, and secureTextEntry picks the password variation,
    // its absence on text giving visible-password.
    val types = listOf(pin.input.inputType) + listOf("secureTextEntry" to false, "keyboardType" to "default", "secureTextEntry" to true)
      .map { (prop, value) -> host.update(pin, prop, value).let { pin.input.inputType } }
    assertEquals(
      listOf(
        TYPE_CLASS_NUMBER or TYPE_NUMBER_VARIATION_PASSWORD,
        TYPE_CLASS_NUMBER,
        TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
        TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD,
      ),
      types,
    )
  }

  @Test
  fun `a collector is bound only when its four props change in one update, and shared by its group`() {
    val first = host.create<BaseInputView<*>>(
      "VGSCardVerificationField", 2, "fieldName", "cvc", "groupId", "pay", "vgsVaultId", "tnt0", "vgsEnvironment", "live",
    )
    host.update(first, "vgsHostName", host.vault.hostName)
    assertNull(vgsCollectors["pay"])
    // This update repeats groupId as "pay" and changes only the other three props, and no
    // collector appears.
    host.update(first, "groupId", "pay", "vgsVaultId", "tnt1", "vgsEnvironment", "sandbox", "vgsHostName", "vault.test")
    assertNull(vgsCollectors["pay"])
    // All four props change here, binding a collector under "tip" that the next field, with the
    // same props, joins for two states.
    host.update(first, "groupId", "tip", "vgsVaultId", "tnt2", "vgsEnvironment", "live", "vgsHostName", host.vault.hostName)
    host.create<BaseInputView<*>>(
      "VGSCardNumberField", 4, "fieldName", "cardNumber", "groupId", "tip", "vgsVaultId", "tnt2",
      "vgsEnvironment", "live", "vgsHostName", host.vault.hostName,
    )
    assertEquals(2, vgsCollectors.getValue("tip").allStates.size)
    // The trailing vgsEnvironment replaces the sandbox one that field sets, and an unknown
    // environment makes creation throw.
    val error = assertThrows(Exception::class.java) { host.field<BaseInputView<*>>("VGSCardNumberField", 6, "n", "vgsEnvironment", "staging") }
    assertEquals("Invalid VGS Environment in .env file", error.message)
  }

  @Test
  fun `borderColor's int becomes the box's stroke colour`() {
    val card = host.field<CardNumberView>("VGSCardNumberField", 2, "cardNumber", "borderColor", 0x0A0000FF)
    assertEquals(0x0A0000FF, card.layout.strokeColor)
  }

  @Test
  fun `a dropped field leaves its collector and the last one out destroys it, and an unbound one drops quietly`() {
    // A field made with create and no group props has no collector, and dropping it must not
    // throw.
    host.drop(host.create<BaseInputView<*>>("VGSCardNumberField", 20, "fieldName", "unbound"))
    val card = host.field<BaseInputView<*>>("VGSCardNumberField", 2, "cardNumber")
    val cvc = host.field<BaseInputView<*>>("VGSCardVerificationField", 4, "cvc")
    val collector = vgsCollectors.getValue("pay")
    host.drop(card)
    // Dropping one of two fields leaves the collector in place with one state; dropping the last
    // removes it from the map and empties it.
    assertSame(collector, vgsCollectors["pay"])
    assertEquals(1, collector.allStates.size)
    host.drop(cvc)
    assertNull(vgsCollectors["pay"])
    assertEquals(0, collector.allStates.size)
  }
}
