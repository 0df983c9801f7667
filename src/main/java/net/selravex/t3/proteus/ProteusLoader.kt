/*
 * Reads a page's files from the app's external files directory under app/<pageId>: page.json is
 * parsed by Gson into SimpleProteusPageConfig, while layouts, styles.json and scripts are returned
 * as raw text. Only the first function takes a Context; the others get theirs from OsApp.osApp.
 */
package net.selravex.t3.proteus

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.io.use
import kotlin.io.readText
import net.selravex.t3.app.OsApp

@Throws(FileNotFoundException::class)
fun loadSimpleProteusPageConfig(context: Context, pageId: String): SimpleProteusPageConfig {
    val dir = context.getExternalFilesDir("app/$pageId")
    val config = File(dir, "page.json")
    val reader = config.inputStream().bufferedReader()
    // use closes the reader whether parsing succeeds or throws.
    return reader.use { Gson().fromJson(it, SimpleProteusPageConfig::class.java) }
}


fun loadLayoutJsonContent(pageId: String, layoutName: String): String {
    val context = OsApp.osApp
    val dir = context.getExternalFilesDir("app/$pageId")
    val layout = File(dir, layoutName)
    val reader = layout.inputStream().bufferedReader()
    return reader.use { it.readText() }
}

@Throws(IOException::class)
fun loadStyleJsonContent(pageId: String): String {
    val context = OsApp.osApp
    val dir = context.getExternalFilesDir("app/$pageId")
    val style = File(dir, "styles.json")
    val reader = style.inputStream().bufferedReader()
    return reader.use { it.readText() }
}

fun loadScriptsContent(pageId: String, script: String): String {
    val context = OsApp.osApp
    val dir = context.getExternalFilesDir("app/$pageId")
    // Here the stream, not the reader, is opened first; closing the reader inside use also closes
    // the stream.
    val stream = File(dir, script).inputStream()
    return stream.bufferedReader().use { it.readText() }
}
