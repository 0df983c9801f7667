/*
 * Works on an IO pool thread, walking the activity's root views, minus those with ignored ids, and
 * collecting a screen rectangle for each view the filter picks. The mapper turns each picked view
 * into a Rect, and every Rect is then shifted left by any left display cutout.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.instabug.library.instacapture.screenshot.FieldHelper
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.util.ScreenUtility
import com.instabug.library.util.threading.PoolProvider
import java.util.concurrent.Future

internal class DefaultScreenshotRectProvider(
    private val viewsFilter: TypeMapping,
    private val mapper: ViewRectMapper,
) : ScreenshotRectProvider {

    override fun getRectsAsync(activity: Activity): Future<List<Rect>> {
        return PoolProvider.submitIOTask {
            val ignoredViews = CoreServiceLocator.getIgnoredViewsIds()
            val validRootViews = FieldHelper.getRootViews(activity, ignoredViews)
            val privateAreas = mutableListOf<Rect>()

            for (root in validRootViews) {
                collectVisibleRects(root.view, privateAreas)
            }

            // Shift each rect by the left display cutout offset, if any.
            privateAreas.forEach { privateAreaRect ->
                val cutoutLeft = ScreenUtility.getLeftCutoutIfApplicable(activity)
                privateAreaRect.left -= cutoutLeft
                privateAreaRect.right -= cutoutLeft
            }

            privateAreas
        }
    }

    private fun collectVisibleRects(
        view: View,
        destination: MutableList<Rect>
    ) {
        when {
            // A matching view adds one rect and its children are not visited; a ViewGroup that
            // does not match is searched child by child, and any other view adds nothing.
            viewsFilter.matches(view) -> destination += mapper.toRect(view)
            view is ViewGroup -> for (i in 0 until view.childCount)
                collectVisibleRects(view.getChildAt(i), destination)
        }
    }
}
