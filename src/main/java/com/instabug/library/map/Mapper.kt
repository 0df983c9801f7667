/*
 * Turns an untyped input into another value, or null.
 */
package com.instabug.library.map

interface Mapper {
    fun map(from: Any): Any?
}
