// Stand-in for the Expo modules API (expo.modules.kotlin), served only as sources that need Gradle and the NDK.
package expo.modules.kotlin.records

/** A value that reaches JS as an object: the host reads its @Field properties as the keys. */
interface Record

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field
