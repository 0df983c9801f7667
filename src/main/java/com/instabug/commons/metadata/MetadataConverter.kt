/*
 * Maps ANR and crash models to the CrashMetadata handed to the app's crash-sent callback.
 */
package com.instabug.commons.metadata

import com.instabug.anr.model.AnrModel
import com.instabug.crash.models.CrashMetadata
import com.instabug.crash.models.CrashModel

interface MetadataConverter {
    fun toCrashMetadata(anr: AnrModel): CrashMetadata
    fun toCrashMetadata(crash: CrashModel): CrashMetadata
}
