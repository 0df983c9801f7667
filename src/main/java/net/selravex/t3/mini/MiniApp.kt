/*
 * Decides whether a mini app package is a signed jar. verify opens it with signature checks on and
 * reads every entry through. It then requires signers on each file entry outside META-INF, and
 * requires a manifest. Any exception or failed check is logged and gives false. MiniApp holds an
 * Activity and has an empty install method.
 */
package net.selravex.t3.mini

import android.app.Activity
import android.util.Log
import java.io.File
import java.util.jar.JarFile
import net.selravex.t3.logger.LogUtil

private const val tag = "MiniApp"

class MiniApp(private val activity: Activity) {


    fun installAllApps() {}


}

fun verify(appFile: File): Boolean {

    // Opening with verify set to true makes the archive check entry signatures as entries are
    // read. A missing or unreadable file returns false here.
    val jarFile = try {
        JarFile(appFile, true)
    } catch (e: Exception) {
        LogUtil.w(tag, "#verify failed %s", Log.getStackTraceString(e))
        return false
    }
    // The archive is closed again whatever the outcome.
    jarFile.use {
        val entries = jarFile.entries().toList()

        if (entries.isEmpty()) {
            LogUtil.w(tag, "#verify has no elements.")
            return false
        }

        // Read every entry whole so that the jar signature gets checked
        val buffer = ByteArray(8192)
        for (entry in entries) {
            try {
                jarFile.getInputStream(entry).use { reader ->
                    var len = reader.read(buffer)
                    while (len != -1) {
                        len = reader.read(buffer)
                    }
                }
            } catch (e: Exception) {
                LogUtil.w(tag, "#verify failed %s", Log.getStackTraceString(e))
                return false
            }

            if (entry.isDirectory || entry.name.startsWith("META-INF/", ignoreCase = true)) {
                continue
            }
            // codeSigners is filled only after the entry's stream has been read to the end, which
            // the loop above does. Null or empty means the entry is unsigned.
            val signers = entry.codeSigners
            if (signers == null || signers.isEmpty()) {
                LogUtil.w(tag, "#verify failed: unsigned entry %s", entry.name)
                return false
            }
        }

        try {
            val manifest = jarFile.manifest
            if (manifest == null) {
                LogUtil.w(tag, "#verify failed: no manifest.")
                return false
            }
        } catch (e: Exception) {
            LogUtil.w(tag, "#verify failed %s", Log.getStackTraceString(e))
            return false
        }

        return true
    }
}
