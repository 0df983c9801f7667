/*
 * Keeps a directory of text log files named by their creation time in milliseconds.
 * getLatestLogFile reuses the newest file when its name dates it to today, and otherwise calls
 * createLogFile. The size checks compare one file or the whole directory with limits from the
 * logging settings, and deleteOldestLog removes the least recently modified file.
 */
package com.instabug.library.logging.disklogs

import android.text.format.DateUtils
import com.instabug.library.internal.resolver.LoggingSettingResolver
import com.instabug.library.util.FileUtils
import com.instabug.library.util.TimeUtils
import java.io.File
import java.io.IOException

internal object DiskLogsManager {
    @JvmStatic
    @Throws(IOException::class)
    fun createLogFile(appLogsDir: File?): File? {
        if (appLogsDir == null) return null
        val fileName: String = appLogsDir.absolutePath + "/" + TimeUtils.currentTimeMillis() + ".txt"
        val file = File(fileName)
        // If a file with the same millisecond name already exists, it is returned as is; if
        // createNewFile fails, the result is null.
        if (!file.exists()) {
            return if (file.createNewFile()) file else null
        }
        return file
    }

    @JvmStatic
    fun deleteOldestLog(appLogsDir: File?) {
        val logs = appLogsDir?.listFiles()
        if (!logs.isNullOrEmpty()) {
            val logsList = logs.toMutableList()
            FileUtils.sortByLastModifiedAsc(logsList)
            // delete the oldest one
            logsList[0].delete()
        }
    }

    @JvmStatic
    fun isOverLogSizeLimit(appLogsDir: File?): Boolean {
        if (appLogsDir == null) return false
        val diskLogsLimit: Long =
            LoggingSettingResolver.getInstance().getLoggingSettings()?.getDiskLogsSizeLimit() ?: 20000L
        return FileUtils.getSize(appLogsDir) >= diskLogsLimit
    }

    @JvmStatic
    fun isOverLogLimit(currentLog: File): Boolean {
        val logsLimit: Long =
            LoggingSettingResolver.getInstance().getLoggingSettings()?.getInMemoryLogsLimit() ?: 5000L
        return FileUtils.getSize(currentLog) >= logsLimit
    }

    @JvmStatic
    fun getTimestampFromName(file: File?): Long {
        if (file == null) {
            return -1
        }
        try {
            var fileName = file.name
            if (fileName.contains(".txt")) {
                // Stripping .txt leaves only digits for a name made by createLogFile; any other
                // name throws in toLong and gives -1.
                fileName = fileName.replace(".txt", "")
            }

            return fileName.toLong()
        } catch (e: Exception) {
            // exception occurred while getting timeStamp from fileName
        }
        return -1
    }

    @JvmStatic
    fun getLatestLogFile(appLogsDir: File?): File? {
        if (appLogsDir == null) return null

        val logs = appLogsDir.listFiles()
        if (!logs.isNullOrEmpty()) {
            val logsList = logs.toMutableList()
            FileUtils.sortByLastModifiedAsc(logsList)
            // After the ascending sort, the last entry is the most recently modified file; an
            // empty directory also falls through to creating a new file.
            if (isFromToday(logsList[logsList.lastIndex]))
                return logsList[logsList.lastIndex]
        }

        return createLogFile(appLogsDir)
    }

    @JvmStatic
    fun isFromToday(file: File?): Boolean {
        if (file == null) return false
        return DateUtils.isToday(getTimestampFromName(file))
    }
}
