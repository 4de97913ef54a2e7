// Stand-in for the Expo modules API (expo.modules.kotlin), served only as sources that need Gradle and the NDK.
package expo.modules.kotlin.modules

import android.content.Context
import expo.modules.kotlin.Promise

/** What the host gives a module; it sets reactContext. */
class AppContext {
  var reactContext: Context? = null
}

abstract class Module {
  val appContext = AppContext()

  abstract fun definition(): ModuleDefinition
}

/** A module's name and its async functions, which a host calls by name with a Promise. */
class ModuleDefinition(body: ModuleDefinition.() -> Unit) {
  var name = ""
    private set
  val functions = HashMap<String, (Promise) -> Unit>()

  init {
    body()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    functions[name] = body
  }
}
