package com.instabug.commons.models

import android.content.Context
import java.io.File
import java.io.Serializable
import java.util.UUID

/**
 * Something the SDK reports: a crash, an ANR, a termination...
 */
interface Incident {
    val metadata: IncidentMetadata
    val type: Type

    fun getSavingDirOnDisk(ctx: Context): File

    enum class Type { NonFatalCrash, FatalCrash, ANR, BG_ANR, FatalHang, Termination }
}

/**
 * What identifies an incident; [uuid] is made on the device.
 */
data class IncidentMetadata(val uuid: String?) : Serializable {
    object Factory {
        @JvmStatic
        fun create() = IncidentMetadata(UUID.randomUUID().toString())
    }
}
