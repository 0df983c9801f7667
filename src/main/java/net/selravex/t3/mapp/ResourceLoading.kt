/*
 * Downloads the page files listed in a server manifest and checks whether newer resources or a
 * newer app exist. loading fetches and parses the manifest on the IO dispatcher and writes each
 * page's files under the external files directory. It shows a loading indicator meanwhile and
 * saves the manifest as the last one only after every page succeeds. checkVersion compares that
 * saved build with the remote manifest version and, if the remote is newer, offers a dialog whose
 * confirm button reruns loading and restarts the process on success.
 */
package net.selravex.t3.mapp

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jakewharton.processphoenix.ProcessPhoenix
import com.niu.box.loading.LoadingHandler
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.selravex.exceptions.ExceptionHandler
import net.selravex.t3.app.OsApp
import net.selravex.t3.beans.MiniAppManifestBean
import net.selravex.t3.beans.PageItemRes
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.net.T3HttpUtil
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.AppVersionChecker
import net.selravex.t3.utils.JsonUtil
import net.selravex.toasts.showWarning

private const val LOG_TAG = "ResourceLoading"

object ResourceLoading {
    /**
     * Remote manifest version cached across checkVersion calls; -1 means none seen yet, and once a
     * positive value is stored the remote version is not queried again for the life of the
     * process.
     */
    private var lastCheckedManifestBuildVersion: Long = -1

    /**
     * The callback gets (true, null) on success or (false, message) on failure, always on the UI
     * thread; an empty resource host fails before the indicator is shown, so that path needs no
     * dismiss.
     */
    fun loading(activity: AppCompatActivity, callback: (Boolean, String?) -> Unit) {
        if (TextUtils.isEmpty(LocalStorage.getResHost())) {
            activity.runOnUiThread {
                callback.invoke(false, "资源服务器地址为空")
            }
            return
        }
        LoadingHandler.showLoading(activity)
        OsApp.applicationScope.launch(Dispatchers.IO) {
            // 获取资源清单
            val serverConfig = LocalStorage.getServerConfig()
            val newManifest = T3HttpUtil.getNewManifest(serverConfig?.resUrl)
            if (TextUtils.isEmpty(newManifest)) {
                dismissLoading(activity)
                activity.runOnUiThread {
                    callback.invoke(false, "获取资源清单失败")
                }
                return@launch
            }
            // 解析资源清单
            val manifestBean: MiniAppManifestBean? = JsonUtil.from(newManifest, MiniAppManifestBean::class.java)
            LogUtil.v(LOG_TAG, "manifestBean = $manifestBean")
            if (manifestBean == null) {
                dismissLoading(activity)
                activity.runOnUiThread {
                    callback.invoke(false, "解析资源清单失败")
                }
                return@launch
            }
            // 下载资源
            for (pageRes in manifestBean.pages) {
                try {
                    downloadPage(activity, pageRes)
                } catch (e: Exception) {
                    LogUtil.e(LOG_TAG, "download page error", e)
                    activity.runOnUiThread {
                        callback.invoke(false, "下载页面资源失败")
                    }
                    dismissLoading(activity)
                    return@launch
                }
            }
            // 全部下载完成 保存资源清单
            dismissLoading(activity)
            // Saving only after all pages succeed is what lets checkVersion treat this manifest as
            // the installed build.
            LocalStorage.saveLastManifest(newManifest)
            activity.runOnUiThread {
                callback.invoke(true, null)
            }
        }
    }

    private fun dismissLoading(activity: AppCompatActivity) {
        activity.runOnUiThread {
            LoadingHandler.hideLoading(activity)
        }
    }

    private fun downloadPage(activity: AppCompatActivity, pageItemRes: PageItemRes) {
        // A page id or file name that resolves outside its base directory, such as one containing
        // ../, makes require throw, which loading reports as a page download failure.
        val appHome = activity.getExternalFilesDir("app") ?: File("").absoluteFile
        require(isInside(appHome, File(appHome, pageItemRes.id))) { "invalid page id: ${pageItemRes.id}" }
        val pageFileHome = activity.getExternalFilesDir("app/${pageItemRes.id}")
        val pageBase = pageFileHome ?: File("").absoluteFile
        for (resFile in pageItemRes.res) {
            val saveFile = File(pageFileHome, resFile.fileName)
            require(isInside(pageBase, saveFile)) { "invalid file name: ${resFile.fileName}" }
            // An empty url means the content is carried in the manifest and written directly;
            // otherwise downloadItem fetches it, and both branches yield a Boolean.
            val result = if (TextUtils.isEmpty(resFile.url)) try {
                // 直接保存内容
                saveFile.writeText(resFile.content)
                true
            } catch (e: Exception) {
                ExceptionHandler.handleException("downloadPage ${pageItemRes.id} error", e)
                false
            } else {
                // 从url下载
                T3HttpUtil.downloadItem(saveFile, resFile.url)
            }
            LogUtil.v(LOG_TAG, "${resFile.fileName} result = $result")
            // A file that could not be saved fails the page, so the load is not reported done.
            check(result) { "save ${resFile.fileName} of ${pageItemRes.id} failed" }
        }
    }

    /**
     * Compares canonical paths, so .. segments are resolved first; adding the separator stops a
     * sibling such as /d/app2 from matching base /d/app, while /d/app/p passes.
     */
    private fun isInside(base: File, file: File): Boolean {
        val basePath = base.canonicalPath
        val path = file.canonicalPath
        return path == basePath || path.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    fun checkVersion(activity: AppCompatActivity) {
        OsApp.applicationScope.launch(Dispatchers.IO) {
            val updateInfo = AppVersionChecker.getUpdateInfo()
            if (updateInfo.hasUpdate) {
                // 有新版本更新App
                activity.showWarning("请更新App的版本！")
                return@launch
            }
            // App版本无更新，检查小应用资源
            // 读取本地资源清单
            val lastManifest = LocalStorage.getLastManifest()
            if (TextUtils.isEmpty(lastManifest)) {
                return@launch
            }
            // A missing or unparsable stored manifest ends the check silently, since there is no
            // installed build to compare.
            val lastManifestBean: MiniAppManifestBean = JsonUtil.from(lastManifest, MiniAppManifestBean::class.java) ?: return@launch

            // 获取远端最新版本ID
            val latestResManifestId = if (lastCheckedManifestBuildVersion > 0) {
                lastCheckedManifestBuildVersion
            } else {
                T3HttpUtil.getManifestVersion()
            }
            if (latestResManifestId > 0) {
                lastCheckedManifestBuildVersion = latestResManifestId
            }
            // 检查资源是否更新
            if (Integer.parseInt(lastManifestBean.build) >= latestResManifestId) {
                return@launch
            }
            // 需要更新资源
            withContext(Dispatchers.Main) {
                showResourceUpdateDialog(activity)
            }
        }
    }

    private fun showResourceUpdateDialog(activity: AppCompatActivity) {
        // The check runs in the application scope, so the activity may be gone by the time the
        // result reaches the main thread.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val dialogBuilder = MaterialAlertDialogBuilder(activity)
        dialogBuilder.setTitle("资源更新")
        dialogBuilder.setMessage("检测资源有更新，请及时更新，否则可能导致应用无法正常使用")
        dialogBuilder.setPositiveButton("更新") { _, _ ->
            // 更新资源
            loading(activity) { success: Boolean, message: String? ->
                if (success) {
                    // 更新成功，重启App
                    ProcessPhoenix.triggerRebirth(activity)
                } else {
                    // 更新失败，提示更新失败
                    activity.showWarning(message!!)
                }
            }
        }
        dialogBuilder.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
        }
        dialogBuilder.setCancelable(false)
        dialogBuilder.show()
    }
}
