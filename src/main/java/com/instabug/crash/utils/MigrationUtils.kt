package com.instabug.crash.utils

import com.instabug.anr.cache.AnrCache
import com.instabug.anr.model.AnrModel
import com.instabug.commons.logging.getOrLogError
import com.instabug.library.Instabug
import org.json.JSONObject
import java.io.File

/**
 * Moves ANR reports cached in the legacy place (the app's cache dir, instabug/anrs) into AnrCache.
 * The legacy place can't be told from the callers; this is the plainest choice.
 */
object MigrationUtils {
    @JvmStatic
    fun migrate() {
        val context = Instabug.getApplicationContext() ?: return
        File(context.cacheDir, "instabug${File.separator}anrs").listFiles()?.forEach { file ->
            runCatching { AnrCache.insert(AnrModel.fromJson(JSONObject(file.readText()))) }
                .getOrLogError(Unit, "Couldn't migrate the cached report ${file.name}")
            file.delete()
        }
    }
}
