package com.instabug.apm.sanitization

/**
 * Runs its sanitizers in the order they were added, each on the previous one's output; the first
 * null result drops the item and ends the chain.
 */
class SanitizerChain : Sanitizer {
    private val sanitizers = mutableListOf<Sanitizer>()

    /** A null sanitizer is skipped. */
    fun addSanitizer(sanitizer: Sanitizer?) {
        sanitizer?.let { sanitizers += it }
    }

    override fun sanitize(item: Any): Any? =
        sanitizers.fold(item as Any?) { current, sanitizer -> current?.let { sanitizer.sanitize(it) } }
}
