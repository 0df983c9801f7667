package com.instabug.library.screenshot.instacapture

/**
 * The kinds of views that screenshots mask, chosen by public screenshot type codes.
 */
interface TypeRegistry {
    val selectedTypes: List<TypeMapping>

    fun setTypes(vararg types: Int)
}
