package com.instabug.commons

import android.content.Context

/**
 * The process exit infos recorded after a given time, oldest first.
 */
class ExitInfo(val infoList: List<AnrInfo>)

interface ExitInfoExtractor {
    fun extract(ctx: Context, baseTime: Long): ExitInfo
}

/**
 * Reads what the device keeps about the app's past processes.
 */
interface DeviceInfoProvider : ExitInfoExtractor
