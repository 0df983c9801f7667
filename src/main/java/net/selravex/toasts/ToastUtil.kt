/*
 * Shows short FancyToast info and warning messages on an Activity's UI thread, and logs every call
 * through LogUtil even when the Activity is null. The extension versions just forward to the
 * nullable-parameter functions.
 */
package net.selravex.toasts

import android.app.Activity
import com.shashank.sony.fancytoastlib.FancyToast
import net.selravex.t3.logger.LogUtil

fun showInfo(context: Activity?, msg: String) {
    // A null Activity skips the toast, but the message is still logged below.
    if (context != null) {
        // Posting through runOnUiThread lets background threads call this safely; on the UI thread
        // it runs immediately.
        context.runOnUiThread {
            FancyToast.makeText(context, msg, FancyToast.LENGTH_SHORT, FancyToast.INFO, false).show()
        }
    }
    LogUtil.i("ToastUtil", "%s showInfo %s", context, msg)
}

fun showWarning(context: Activity?, msg: String) {
    if (context != null) {
        context.runOnUiThread {
            FancyToast.makeText(context, msg, FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show()
        }
    }
    LogUtil.i("ToastUtil", "%s showWarning %s", context, msg)
}

/**
 * Without this name, the extension would compile to the same static showInfo(Activity, String)
 * signature as the function above, and the two would clash.
 */
@JvmName("showInfoOn")
fun Activity.showInfo(msg: String) = showInfo(this, msg)

@JvmName("showWarningOn")
fun Activity.showWarning(msg: String) = showWarning(this, msg)
