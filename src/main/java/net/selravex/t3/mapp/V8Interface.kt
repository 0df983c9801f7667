/*
 * Marks a function for JS under the name jsFn; kept at runtime for reflection.
 */
package net.selravex.t3.mapp

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class V8Interface(
    val jsFn: String,
    val includeReceiver: Boolean = false
)
