package com.instabug.anr.cache

import com.instabug.anr.model.AnrModel
import com.instabug.library.Instabug
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * ANRs waiting for upload, one JSON file each under <filesDir>/instabug/anrs.
 */
object AnrCache {

    private val directory: File?
        get() = Instabug.getApplicationContext()?.let { File(it.filesDir, "instabug${File.separator}anrs") }

    @JvmStatic
    fun insert(anr: AnrModel) {
        val dir = directory ?: return
        dir.mkdirs()
        File(dir, "${anr.metadata.uuid ?: UUID.randomUUID()}.json").writeText(anr.toJson().toString())
    }

    @JvmStatic
    fun saveAnr(anr: AnrModel) = insert(anr)

    @JvmStatic
    fun getAnrsCount(): Int = files().size

    /** The cached ANRs with their files; a file that can't be read is skipped. */
    internal fun retrieve(): List<Pair<File, AnrModel>> = files().mapNotNull { file ->
        runCatching { file to AnrModel.fromJson(JSONObject(file.readText())) }.getOrNull()
    }

    private fun files(): List<File> = directory?.listFiles { file -> file.name.endsWith(".json") }?.toList().orEmpty()
}
