package com.instabug.library.instacapture.screenshot

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.view.View

/**
 * Finds the activity's windows: its decor view plus the dialogs and popups shown over it, read from
 * the window manager's list of root views.
 */
object FieldHelper {

    /** A window's root view and its rect on the screen. */
    class RootViewInfo(val view: View, val rect: Rect)

    /**
     * Bottom-most first; a root view whose id is in [ignoredViewsIds] is left out.
     */
    @JvmStatic
    fun getRootViews(activity: Activity, ignoredViewsIds: Set<Int>): List<RootViewInfo> {
        val decor = activity.window.decorView
        val others = windowManagerViews().filter { it !== decor && it.context.findActivity() === activity }
        return (listOf(decor) + others).filter { it.id !in ignoredViewsIds }.map { view ->
            val location = getRootLocation(view)
            RootViewInfo(view, Rect(location[0], location[1], location[0] + view.width, location[1] + view.height))
        }
    }

    /**
     * A window root view's location on the screen: its window's position plus its own. Unlike
     * getLocationOnScreen, this uses no buffer that the window's views share, as the masking rects
     * are measured on another thread while the screenshot is drawn.
     */
    @JvmStatic
    fun getRootLocation(root: View): IntArray = runCatching {
        val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(root)!!
        val window = listOf("mWindowLeft", "mWindowTop").map {
            attachInfo.javaClass.getDeclaredField(it).apply { isAccessible = true }.getInt(attachInfo)
        }
        intArrayOf(window[0] + root.left, window[1] + root.top)
    }.getOrDefault(IntArray(2))

    /** The root views of every window of the process, in the order they were added. */
    private fun windowManagerViews(): List<View> = runCatching {
        val globalClass = Class.forName("android.view.WindowManagerGlobal")
        val global = globalClass.getMethod("getInstance").invoke(null)
        (globalClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>)
            .toList().filterIsInstance<View>()
    }.getOrDefault(emptyList())

    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext?.findActivity()
        else -> null
    }
}
