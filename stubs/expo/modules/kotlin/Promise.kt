// Stand-in for the Expo modules API (expo.modules.kotlin), served only as sources that need Gradle and the NDK.
package expo.modules.kotlin

import expo.modules.kotlin.exception.CodedException

/** Handed in by the host, which passes the outcome on to JS. */
interface Promise {
  fun resolve(value: Any?)
  fun reject(exception: CodedException)
}
