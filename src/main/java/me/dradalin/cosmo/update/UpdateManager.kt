package me.dradalin.cosmo.update

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

object UpdateManager {
    private const val TAG = "CosmoUpdate"

    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    /**
     * Downloads url into file on a thread of its own, then, on the main thread, installs it when
     * its md5 matches; a failed download or another md5 goes to onFailed instead.
     */
    fun update(context: Context, url: String, md5: String, file: File, onFailed: (String) -> Unit) {
        thread(name = "cosmo-update") {
            val error = try {
                log("download $url => $file")
                file.parentFile?.mkdirs()
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                val fileMd5 = md5(file)
                if (fileMd5.equals(md5, ignoreCase = true)) null else "md5 $fileMd5 != $md5"
            } catch (e: IOException) {
                e.toString()
            }
            Handler(Looper.getMainLooper()).post {
                if (error == null) {
                    install(context, file, false)
                } else {
                    log("update failed: $error")
                    file.delete()
                    onFailed(error)
                }
            }
        }
    }
}
