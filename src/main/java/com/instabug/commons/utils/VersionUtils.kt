package com.instabug.commons.utils

import android.os.Build

object VersionUtils {
    /**
     * Process exit infos exist from Android 11 (API 30).
     */
    fun isSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
