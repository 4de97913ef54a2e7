/*
 * Tests VGSCollectModule's promise methods against fields the Host builds: call passes a mock
 * Promise and returns the name of the Promise method the module called, then its arguments as
 * Host.readable renders them, so a Throwable reads as its class name and message. Each test first
 * places fields in the group "pay", and sendData posts to the vault server the Host starts.
 */
package com.calrizo

import com.calrizo.inputs.BaseInputView
import com.calrizo.inputs.vgsCollectors
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import host.Host
import host.WithHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VGSCollectModuleTest : WithHost() {
  private val module get() = host.module<VGSCollectModule>()
  private val query = JavaOnlyMap.of("query", "mutation Pay { pay }")

  private fun call(method: (Promise) -> Unit) = Host.settle(Promise::class.java, method)

  /** One valid field of each kind in the group "pay", at tags 2, 4, 6 and 8. */
  private fun fields(cardNumber: String = "4111111111111111") = listOf(
    "VGSCardNumberField" to cardNumber, "VGSCardVerificationField" to "123",
    "VGSExpirationDateField" to "12/99", "VGSSecureTextField" to "secret",
  ).mapIndexed { i, (manager, text) ->
    host.field<BaseInputView<*>>(manager, 2 * i + 2, listOf("cardNumber", "cvc", "exp", "pin")[i]).apply { input!!.setText(text) }
  }

  @Test
  fun `getInputState resolves a field's state and rejects an unknown tag`() {
    fields()
    assertEquals(
      listOf("resolve", "FieldState(fieldName=variables.cvc, isValid=true, contentLength=3, validationErrors=[])"),
      call { module.getInputState(4, it) },
    )
    assertEquals("reject", call { module.getInputState(99, it) }[0])
  }

  @Test
  fun `getCollectorState resolves the group's states and rejects an unknown group`() {
    fields()
    val states = call { module.getCollectorState("pay", it) }
    // The list is expected to start with the card number's state; on failure the message shows the
    // whole list.
    assertTrue(states[1].toString(), states[1].toString().startsWith("[FieldState(fieldName=variables.cardNumber, isValid=true"))
    assertEquals("reject", call { module.getCollectorState("tip", it) }[0])
  }

  @Test
  fun `destroyCollector removes the group's collector, and its fields leave the group's next one alone`() {
    val old = fields()
    assertEquals(listOf("resolve", true), call { module.destroyCollector("pay", it) })
    assertEquals(null, vgsCollectors["pay"])
    assertEquals("reject", call { module.destroyCollector("pay", it) }[0])
    // This field binds a new collector for "pay", and dropping the four old fields must leave it
    // alone with its one state.
    host.field<BaseInputView<*>>("VGSCardNumberField", 10, "cardNumber")
    old.forEach(host::drop)
    assertEquals(1, vgsCollectors.getValue("pay").allStates.size)
  }

  @Test
  fun `sendData posts the group's fields with the extra data and resolves the vault's data`() {
    fields()
    // variables holds a list with a null element and a null value, to check that nulls survive the
    // round trip.
    val extra = JavaOnlyMap.of("query", "mutation Pay { pay }", "variables", mapOf("tags" to listOf("gift", null), "note" to null))
    val (outcome, data) = call { module.sendData("pay", extra, JavaOnlyMap.of("X-Trace", "1"), "/graphql", it) }
    assertEquals("resolve", outcome)
    data as JavaOnlyMap
    // The top level merges the field names with the variables' keys, and the expiration date
    // splits into month and year.
    assertEquals(setOf("cardNumber", "cvc", "exp", "pin", "tags", "note"), data.toHashMap().keys)
    assertEquals(setOf("expMonth", "expYear"), data.getMap("exp")!!.toHashMap().keys)
    // The card number comes back as a token beginning tok_, not the typed digits.
    assertTrue(data.getString("cardNumber")!!.startsWith("tok_"))
    val tags = data.getArray("tags")!!
    assertEquals(2, tags.size())
    assertTrue(tags.isNull(1) && data.isNull("note"))
  }

  @Test
  fun `sendData rejects with a GraphQL error's code and message, or with the HTTP code`() {
    fields()
    assertEquals(
      listOf("reject", "BAD_USER_INPUT", "Exception: The request holds no query"),
      call { module.sendData("pay", JavaOnlyMap(), JavaOnlyMap(), "/graphql", it) },
    )
    // A path other than /graphql gets HTTP 404, passed on as the string code 404.
    assertEquals("404", call { module.sendData("pay", query, JavaOnlyMap(), "/pay", it) }[1])
  }

  @Test
  fun `sendData refuses an unknown group, an invalid field and a header that is not a string`() {
    fields(cardNumber = "4111111111111112")
    val refusals = listOf(
      call { module.sendData("tip", query, JavaOnlyMap(), "/graphql", it) },
      call { module.sendData("pay", query, JavaOnlyMap(), "/graphql", it) },
    )
    assertEquals(
      listOf("No VGS Collector found with that group ID", "One or more fields in the group is invalid"),
      refusals.map { (it[2] as String).removePrefix("Exception: ") },
    )
    // Fixing the card makes every field valid, so only the integer header value can cause the next
    // rejection.
    host.views.getValue(2).let { (it as BaseInputView<*>).input!!.setText("4111111111111111") }
    val header = call { module.sendData("pay", query, JavaOnlyMap.of("X-Retry", 1), "/graphql", it) }
    assertEquals(listOf("reject", "VGSCollectError"), header.take(2))
    assertTrue(header[2].toString(), header[2].toString().startsWith("ClassCastException"))
  }

  @Test
  fun `hasSameContentAs compares two text fields and refuses other fields`() {
    fields()
    val other = host.field<BaseInputView<*>>("VGSSecureTextField", 10, "pin2").apply { input!!.setText("secret") }
    // Tags 8 and 10 are both secure text fields holding secret, a one-letter case change makes
    // them differ, and tag 2 is a card number field, so that comparison is refused.
    assertEquals(listOf("resolve", true), call { module.hasSameContentAs(8, 10, it) })
    other.input!!.setText("secreT")
    assertEquals(listOf("resolve", false), call { module.hasSameContentAs(8, 10, it) })
    assertEquals("reject", call { module.hasSameContentAs(8, 2, it) }[0])
  }

  @Test
  fun `focus and blur move the focus to and from a field and ignore a tag with no field`() {
    module.focus(99)
    module.blur(99)
    val pin = fields()[3].input!!
    module.focus(8)
    assertTrue(pin.isFocused)
    module.blur(8)
    assertEquals(false, pin.isFocused)
  }
}
