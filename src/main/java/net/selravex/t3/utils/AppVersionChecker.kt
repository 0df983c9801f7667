/*
 * setup stores this install's version code, which UpdateInfo.hasUpdate compares against, so it
 * must run before check. check fetches the server info on the IO dispatcher. If that build is
 * newer, it switches to the main thread to show a dialog, and accepting hands the url and md5 to
 * UpdateManager.update.
 */
package net.selravex.t3.utils

import android.app.Activity
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dradalin.cosmo.update.UpdateManager
import net.selravex.t3.app.OsApp
import net.selravex.t3.net.T3HttpUtil
import net.selravex.t3.net.T3WithoutLoginRequest
import net.selravex.t3.net.respCodeOk
import net.selravex.toasts.showWarning

/**
 * Compares the newest app build on the server (/app/version) with this app's version code.
 */
object AppVersionChecker {
    /**
     * Stays 0 until setup runs, so before that any server build above 0 counts as newer.
     */
    private var appVersionCode = 0L

    /**
     * The server's newest build, as /app/version answers it.
     */
    class UpdateInfo(
        val versionCode: Long = 0,
        val versionName: String? = null,
        val url: String? = null,
        val md5: String? = null
    ) {
        /**
         * Example: a server build of 120 against an installed 118 gives true, while an equal code
         * or the default 0 gives false.
         */
        val hasUpdate: Boolean
            get() = versionCode > appVersionCode
    }

    fun setup() {
        val app = OsApp.osApp
        appVersionCode = PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))
    }

    /**
     * Blocking; a failed call counts as no update.
     */
    fun getUpdateInfo(): UpdateInfo {
        val resp = T3HttpUtil.execute<UpdateInfo>(T3WithoutLoginRequest("/app/version"), UpdateInfo::class.java)
        // A reply without the ok code or without data falls back to the default UpdateInfo, whose
        // hasUpdate is false once setup has run.
        return resp?.data?.takeIf { resp.code == respCodeOk } ?: UpdateInfo()
    }

    /**
     * Offers a newer build on activity; accepting downloads, checks and installs it.
     */
    fun check(activity: Activity) {
        OsApp.applicationScope.launch(Dispatchers.IO) {
            val info = getUpdateInfo()
            if (info.hasUpdate) {
                withContext(Dispatchers.Main) { offer(activity, info) }
            }
        }
    }

    private fun offer(activity: Activity, info: UpdateInfo) {
        // The reply arrives asynchronously, so the activity may be gone by then, and no dialog is
        // shown on a finishing or destroyed one.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle("发现新版本")
            .setMessage("新版本 ${info.versionName}(${info.versionCode})，是否现在更新？")
            .setPositiveButton("更新") { _, _ ->
                val file = File(File(activity.filesDir, "downloads"), "t3-${info.versionCode}.apk")
                // The application context outlives the dialog's activity during the background
                // download. A missing url or md5 is passed on as an empty string and ends in the
                // failure callback.
                UpdateManager.update(activity.applicationContext, info.url.orEmpty(), info.md5.orEmpty(), file) {
                    showWarning(activity, "更新失败：$it")
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
