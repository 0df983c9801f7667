/*
 * A no-argument factory whose create may give any object, or null.
 */
package com.instabug.library.factory

interface Factory {
    fun create(): Any?
}
