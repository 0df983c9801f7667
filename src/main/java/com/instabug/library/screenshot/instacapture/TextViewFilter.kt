/*
 * Matches any TextView, and so also its subclasses such as EditText and Button.
 */
package com.instabug.library.screenshot.instacapture

import android.view.View
import android.widget.TextView

internal object TextViewFilter : TypeMapping {
    override fun matches(view: View): Boolean = view is TextView
}
