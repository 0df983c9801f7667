package com.instabug.commons.caching

import android.content.Context
import com.instabug.commons.logging.logWarning
import com.instabug.library.internal.storage.AttachmentsUtility
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object DiskHelper {
    /** <filesDir>/instabug/incidents/<type>: the directories of every incident of that type. */
    @JvmStatic
    fun getIncidentsDirectory(context: Context, type: String): File =
        File(context.filesDir, "instabug${File.separator}incidents${File.separator}$type")

    /** The directory of one incident (the path only; writers create it). */
    @JvmStatic
    fun getIncidentSavingDirectory(context: Context, type: String, id: String): File =
        File(getIncidentsDirectory(context, type), id)

    @JvmStatic
    fun getIncidentStateFile(savingDir: File, baseName: String): File = File(savingDir, "$baseName.txt")

    /**
     * Zips the files of the repro screenshots directory into the incident's directory and encrypts
     * the archive. Gives the archive's path (null when there is nothing to zip or zipping failed)
     * and whether it is encrypted.
     */
    @JvmStatic
    fun getReproScreenshotsZipPath(
        context: Context,
        id: String,
        savingDir: File,
        reproScreenshotsDir: File
    ): Pair<String?, Boolean> {
        val screenshots = reproScreenshotsDir.listFiles { file -> file.isFile }
            ?.sortedBy { it.name }.orEmpty()
        if (screenshots.isEmpty()) return null to false
        val zip = File(savingDir, "repro_screenshots_$id.zip")
        return runCatching {
            savingDir.mkdirs()
            ZipOutputStream(zip.outputStream()).use { out ->
                screenshots.forEach { file ->
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            zip.absolutePath to AttachmentsUtility.encryptFile(context, zip)
        }.getOrElse {
            logWarning("Couldn't zip repro screenshots of $id: $it")
            zip.delete()
            null to false
        }
    }
}
