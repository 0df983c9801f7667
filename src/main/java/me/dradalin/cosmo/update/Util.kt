/*
 * Hands a downloaded APK to the system installer and computes a file's MD5 as hex text. `install`
 * picks how the file is exposed by API level: below 24 a plain file URI, otherwise a FileProvider
 * content URI, with read access granted to each activity that can handle the install intent. `md5`
 * streams the file through a digest and returns "" when it cannot produce one.
 */
package me.dradalin.cosmo.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

fun install(context: Context, file: File, exit: Boolean) {
    val intent = Intent(Intent.ACTION_VIEW)
    if (Build.VERSION.SDK_INT < 24) {
        UpdateManager.log("install bellow N install => $file")
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
    } else {
        UpdateManager.log("install above N install => $file")
        // The authority is the app's package name plus ".fileprovider", so it must match a
        // provider declared under that name whose paths cover this file, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Grant read access to every activity that can handle the install intent
        val resolveInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resolveInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
    // Needed because the context may not be an Activity, and starting an activity from any other
    // context requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * Returns "" both for a path that is not a regular file and for any exception while reading or
 * hashing.
 */
fun md5(file: File): String {
    if (!file.isFile) {
        return ""
    }
    val digest: MessageDigest
    val buffer = ByteArray(1024)
    var len: Int = 0
    try {
        digest = MessageDigest.getInstance("MD5")
        file.inputStream().use {
            do {
                len = it.read(buffer, 0, 1024)
                if (len == -1) break
                digest.update(buffer, 0, len)
            } while (true)
        }
        val bigInt = BigInteger(1, digest.digest())
        // BigInteger drops leading zero bytes, so "%032x" pads back to 32 hex digits; a digest
        // starting with 0x0a prints "0a…" instead of losing the zero.
        return String.format("%032x", bigInt)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}
