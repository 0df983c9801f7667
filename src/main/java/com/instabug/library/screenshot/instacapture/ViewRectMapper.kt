/*
 * Turns a view into the Rect it stands for.
 */
package com.instabug.library.screenshot.instacapture

import android.graphics.Rect
import android.view.View

interface ViewRectMapper {
    fun toRect(view: View): Rect
}
