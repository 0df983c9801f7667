/*
 * Scans the downloads folder under the app's files directory for .t3z files that pass verify, and
 * logs each one. install returns false only when appConfig is unset; otherwise it returns true,
 * even with no folder or no matches.
 */
package net.selravex.t3.mini

import android.app.Application
import java.io.File
import net.selravex.t3.logger.LogUtil

class MiniAppManager {

    var appConfig: MiniAppConfig? = null

    fun install(app: Application): Boolean {
        if (appConfig == null) {
            LogUtil.w("MiniApp", "appConfig is null.")
            return false
        }

        val downloads = File(app.filesDir, "downloads")
        val listFiles = downloads.listFiles()
        val packages = listFiles
            ?.filter { it.isFile && it.name.endsWith(".t3z") && verify(it) }
        packages?.forEach {
            LogUtil.v("MiniApp", "Find mini app package: $it")
        }

        return true
    }
}
