/*
 * Checks the names under which the three packages register their modules and view managers, and
 * the Expo module's name with its single function, profileDevice.
 */
package host

import org.junit.Assert.assertEquals
import org.junit.Test

class PackagesTest : WithHost() {
  @Test
  fun `the packages and the Expo config give the modules and views under the names JS uses`() {
    assertEquals(setOf("VGSCollect", "ElroTra", "Tmxprofiling"), host.modules.keys)
    assertEquals(
      setOf("VGSCardNumberField", "VGSCardVerificationField", "VGSExpirationDateField", "VGSSecureTextField"),
      host.managers.keys,
    )
    val expo = host.expoModule.definition()
    assertEquals("JalbevexExpoThreatmetrix" to setOf("profileDevice"), expo.name to expo.functions.keys)
  }
}
