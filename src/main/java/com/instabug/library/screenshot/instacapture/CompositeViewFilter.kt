/*
 * Matches a view when at least one of its filters does; with no filters it matches nothing.
 */
package com.instabug.library.screenshot.instacapture

import android.view.View

internal class CompositeViewFilter(filters: Collection<TypeMapping>) : TypeMapping {
    private val filters = filters.toMutableSet()

    override fun matches(view: View): Boolean = filters.any { it.matches(view) }
}
