/*
 * Matches a view whose id equals the id of any private view in settings; the list is read again on
 * each call.
 */
package com.instabug.library.screenshot.instacapture

import android.view.View
import com.instabug.library.settings.SettingsManager

internal object PrivateViewFilter : TypeMapping {
    override fun matches(view: View): Boolean {
        val privateViews = SettingsManager.getInstance().privateViews
        return privateViews.any { it.id == view.id }
    }
}
