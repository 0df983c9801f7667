/*
 * Maps a view to a screen rectangle that spans its full width and height.
 */
package com.instabug.library.screenshot.instacapture

import android.graphics.Rect
import android.view.View

internal object ScreenRectMapper : ViewRectMapper {
    override fun toRect(view: View): Rect = view.computeScreenRect()

    private fun View.computeScreenRect(): Rect {
        val rect = visibleRect()
        val viewLocation = IntArray(2)

        this.getLocationOnScreen(viewLocation)

        // Adds the screen location to the start rect, then sets bottom and right from the full
        // size; from an empty rect, location (10, 200) and size 100x50 give 10, 200, 110, 250.
        rect.top += viewLocation[1]
        rect.bottom = rect.top + height
        rect.left += viewLocation[0]
        rect.right = rect.left + width

        return rect
    }

    private fun View.visibleRect(): Rect {
        // A view that is not VISIBLE, or whose root view has no parent, starts from an empty Rect.
        val rect = if (visibility != View.VISIBLE || rootView.parent == null) {
            null
        } else {
            Rect().takeIf { !getGlobalVisibleRect(it) }
        }

        return rect ?: Rect()
    }
}
