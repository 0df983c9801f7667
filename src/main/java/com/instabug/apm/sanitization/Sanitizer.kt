package com.instabug.apm.sanitization

/**
 * Cleans an item before it is stored; null means the item is dropped.
 */
interface Sanitizer {
    fun sanitize(item: Any): Any?
}
