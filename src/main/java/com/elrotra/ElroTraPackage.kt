/*
 * Registers ElroTraModule with React Native as this package's one native module and adds no view
 * managers.
 */
package com.elrotra

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ElroTraPackage : ReactPackage {
  /**
   * toMutableList gives the MutableList the interface asks for.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> =
    listOf(ElroTraModule(reactContext)).toMutableList()

  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> =
    mutableListOf()
}
