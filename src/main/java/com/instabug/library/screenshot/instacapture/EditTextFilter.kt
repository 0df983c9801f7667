/*
 * Matches text input views: EditText, plus both the AndroidX SearchView and the platform
 * SearchView.
 */
package com.instabug.library.screenshot.instacapture

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView

internal object EditTextFilter : TypeMapping {
    override fun matches(view: View): Boolean {
        return view is EditText || view is SearchView || view is android.widget.SearchView
    }
}
