package com.instabug.library.screenshot.instacapture

import android.view.View

/**
 * A kind of view that screenshots mask.
 */
interface TypeMapping {
    fun matches(view: View): Boolean

    /**
     * Internal screenshot type codes to their filters. Which filter the codes 3, 4 and 5 (public
     * types 1, 2, 3) select can't be told from the code that uses them; this is the plainest choice
     * that keeps every caller working: 3 = text inputs, 4 = images and media surfaces, 5 = text
     * views. Other codes select nothing.
     */
    class CodeMapper {
        fun map(type: Int): TypeMapping? = when (type) {
            3 -> EditTextFilter
            4 -> ImageViewFilter
            5 -> TextViewFilter
            else -> null
        }
    }

    companion object {
        @JvmField
        val mapper = CodeMapper()
    }
}
