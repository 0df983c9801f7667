package com.instabug.library.instacapture.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

/**
 * Draws the activity's windows into a bitmap of the activity's size. Views are drawn on the main
 * thread: directly when called there, else posted to it.
 */
object ScreenshotProvider {

    @JvmStatic
    fun capture(activity: Activity, ignoredViewsIds: Set<Int>): Screenshot {
        val task = FutureTask { draw(activity, ignoredViewsIds) }
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else Handler(Looper.getMainLooper()).post(task)
        return Screenshot(task)
    }

    private fun draw(activity: Activity, ignoredViewsIds: Set<Int>): Bitmap {
        val decor = activity.window.decorView
        check(decor.width > 0 && decor.height > 0) { "The activity's views are not laid out yet" }
        val origin = FieldHelper.getRootLocation(decor)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        FieldHelper.getRootViews(activity, ignoredViewsIds).forEach { root ->
            canvas.save()
            canvas.translate((root.rect.left - origin[0]).toFloat(), (root.rect.top - origin[1]).toFloat())
            root.view.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    /** A screenshot being drawn. */
    class Screenshot internal constructor(private val task: FutureTask<Bitmap>) {
        /** Waits for the bitmap; a failure of the drawing is thrown as it was. */
        fun blockingFirst(): Bitmap = try {
            task.get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }
}
