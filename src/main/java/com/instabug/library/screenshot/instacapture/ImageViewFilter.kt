/*
 * Matches views that show images or rendered surfaces: ImageView, ImageSwitcher, SurfaceView and
 * TextureView.
 */
package com.instabug.library.screenshot.instacapture

import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.ImageSwitcher
import android.widget.ImageView

internal object ImageViewFilter : TypeMapping {
    override fun matches(view: View): Boolean {
        return view is ImageView || view is ImageSwitcher || view is SurfaceView || view is TextureView
    }
}
