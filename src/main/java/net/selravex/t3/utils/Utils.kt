package net.selravex.t3.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.instabug.library.Instabug
import net.selravex.t3.Constants
import net.selravex.t3.app.OsApp
import net.selravex.t3.beans.ServerConfig
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.storage.LocalStorage

/**
 * The server presets; their resUrl is a path on the resource host.
 */
private const val PRESET_APP_KEY = "app_key"
private const val PRESET_APP_SECRET = "app_secret"
private const val PRESET_RES_URL = "/K8/T3/T3Business/Manifest"

fun setServerConfig(serverConfig: ServerConfig) {
    LocalStorage.saveServerConfig(serverConfig)
}

fun setServerConfigPro() = setServerConfig(
    ServerConfig(
        "https://api.example", PRESET_APP_KEY, PRESET_APP_SECRET, PRESET_RES_URL,
        Constants.ServerConfigType.PRODUCTION, "正式环境"
    )
)

fun setServerConfigTest() = setServerConfig(
    ServerConfig(
        "https://test-api.example", PRESET_APP_KEY, PRESET_APP_SECRET, PRESET_RES_URL,
        Constants.ServerConfigType.TEST, "测试环境"
    )
)

/**
 * The text of an asset file, e.g. "proteus/layout.json".
 */
fun loadProteus(path: String): String =
    OsApp.osApp.assets.open(path).bufferedReader().use { it.readText() }

fun ImageView.loadUrl(url: String) {
    Glide.with(this).load(url).into(this)
}

/**
 * The activity a context stands for, unwrapping ContextWrappers; null for other contexts.
 */
fun getActivity(context: Context?): Activity? {
    var ctx = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

/**
 * Flushes the logs, then attaches each log file to the bug reports; the process folder goes in
 * the name, as each process writes files of the same names.
 */
fun attachXlogToInstabug(context: Context) {
    LogUtil.sync()
    for (file in LogUtil.logFiles(context)) {
        Instabug.addFileAttachment(Uri.fromFile(file), "${file.parentFile?.name}-${file.name}")
    }
}

/**
 * Tells the bug reports who is logged in, or that nobody is.
 */
fun updateInstabugInfo() {
    val user = LocalStorage.getLoginUser()
    Instabug.identifyUser(user?.userName, null, user?.userId)
}
