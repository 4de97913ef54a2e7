/*
 * Registers this library's native parts with React Native: four input view managers, each built
 * with the application context, and one native module that gets the same context.
 */
package com.calrizo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.calrizo.inputs.BaseInputManager
import com.calrizo.inputs.BaseInputView
import com.calrizo.inputs.cardnumber.CardNumberManager
import com.calrizo.inputs.cardverification.CardVerificationManager
import com.calrizo.inputs.expirationdate.ExpirationDateManager
import com.calrizo.inputs.securetext.SecureTextManager
import com.verygoodsecurity.vgscollect.view.InputFieldView

class VGSCollectPackage : ReactPackage {
  override fun createViewManagers(reactContext: ReactApplicationContext): List<BaseInputManager<out BaseInputView<out InputFieldView>>> {
    return listOf(
      CardNumberManager(reactContext),
      CardVerificationManager(reactContext),
      ExpirationDateManager(reactContext),
      SecureTextManager(reactContext),
    )
  }

  /**
   * Exactly one module is returned; the list is copied into a mutable one to match the declared
   * return type.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> =
    listOf(VGSCollectModule(reactContext)).toMutableList()
}
