/*
 * A factory that builds an untyped result from one argument, maybe null.
 */
package com.instabug.library.factory

interface ParameterizedFactory {
    fun create(type: Any): Any?
}
