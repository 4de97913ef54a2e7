/*
 * Runs every module method and view once against a single Host and prints what comes back instead
 * of asserting. rn and show pass each result through Host.readable, and Host().use closes the Host
 * at the end, stopping the vault server and clearing the collector maps. The fields take the same
 * group, tags and props as the tests, so the printed values can be checked against theirs.
 */
package host

import com.calrizo.VGSCollectModule
import com.calrizo.inputs.BaseInputView
import com.elrotra.ElroTraModule
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.soltalio.TmxprofilingModule
import host.Host.Companion.settle
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: does the hosts' part and runs every job, printing each result and event.
 * Run with `mvn -B test -Dtest=HostExample`; plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  private fun show(what: String, result: Any?) = println("$what -> ${Host.readable(result)}")

  private fun rn(what: String, call: (Promise) -> Unit) = show(what, settle(Promise::class.java, call))

  @Test
  fun run() = Host().use { host ->
    println("modules: ${host.modules.keys}, view managers: ${host.managers.keys}, Expo: ${host.expoModule.definition().name}")
    val vgs = host.module<VGSCollectModule>()
    val card = host.field<BaseInputView<*>>("VGSCardNumberField", 2, "cardNumber")
    val cvc = host.field<BaseInputView<*>>("VGSCardVerificationField", 4, "cvc")
    val exp = host.field<BaseInputView<*>>("VGSExpirationDateField", 6, "exp")
    val secret = host.field<BaseInputView<*>>(
      "VGSSecureTextField", 8, "pin", "minLength", 4, "maxLength", 6, "secureTextEntry", true,
      "keyboardType", "numeric", "regExpValidators", JavaOnlyArray.of(mapOf("validator" to "^\\d+$", "errorMessage" to "Digits only")),
    )
    println("pin input type: ${secret.input?.inputType}")
    // The pin gets 12a, which breaks both its digits-only pattern and minLength 4, so
    // getInputState(8) prints an invalid state.
    mapOf(card to "4111111111111111", cvc to "123", exp to "12/30", secret to "12a").forEach { (view, text) ->
      view.input?.setText(text)
    }
    host.events.forEach { println("event ${it.first}: ${it.second}") }
    rn("getInputState(8)") { vgs.getInputState(8, it) }
    // 1234 makes the pin valid before the group's states are read.
    secret.input?.setText("1234")
    rn("getCollectorState(pay)") { vgs.getCollectorState("pay", it) }
    // Tag 2 holds the card number field, not a text field, so, as in the module test, this
    // comparison is refused.
    rn("hasSameContentAs(8, 2)") { vgs.hasSameContentAs(8, 2, it) }
    vgs.focus(8)
    println("focus(8): focused ${secret.input?.isFocused}")
    vgs.blur(8)
    println("blur(8): focused ${secret.input?.isFocused}")
    // The backslash keeps Kotlin from reading $cardNumber as a template, so the query text names
    // the GraphQL variable.
    val query = JavaOnlyMap.of("query", "mutation Pay(\$cardNumber: String) { pay }")
    rn("sendData(pay)") { vgs.sendData("pay", query, JavaOnlyMap.of("X-Trace", "1"), "/graphql", it) }
    // The next three calls print rejections: no query, a path answered with 404, and a group with
    // no collector.
    rn("sendData(pay) without a query") { vgs.sendData("pay", JavaOnlyMap(), JavaOnlyMap(), "/graphql", it) }
    rn("sendData(pay) to another path") { vgs.sendData("pay", query, JavaOnlyMap(), "/pay", it) }
    rn("sendData(other)") { vgs.sendData("other", query, JavaOnlyMap(), "/graphql", it) }
    listOf(card, cvc, exp).forEach(host::drop)
    // Only the pin is left in the group, so one state is printed.
    rn("getCollectorState(pay) after dropping three fields") { vgs.getCollectorState("pay", it) }
    rn("destroyCollector(pay)") { vgs.destroyCollector("pay", it) }

    val elroTra = host.module<ElroTraModule>()
    ServerSocket(7001, 1, InetAddress.getByName("localhost")).use { show("elroTra() with a listener", elroTra.elroTra()) }
    show("elroTra() without", elroTra.elroTra())
    rn("Tmxprofiling.profileDevice()") { host.module<TmxprofilingModule>().profileDevice(it) }
    show("JalbevexExpoThreatmetrix.profileDevice", settle(expo.modules.kotlin.Promise::class.java) {
      host.expoModule.definition().functions.getValue("profileDevice")(it)
    })
  }
}
