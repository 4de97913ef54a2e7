// Stand-in for the Expo modules API (expo.modules.kotlin), served only as sources that need Gradle and the NDK.
package expo.modules.kotlin.exception

open class CodedException(message: String?) : Exception(message)
