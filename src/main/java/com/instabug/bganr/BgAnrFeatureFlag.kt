package com.instabug.bganr

/**
 * The background ANR switch: [isAvailable] is the account's server flag, [isEnabled] also needs
 * the SDK, crash reporting and ANR reporting.
 */
interface BgAnrFeatureFlag {
    var isAvailable: Boolean
    val isEnabled: Boolean
}

/**
 * The preference key of [BgAnrFeatureFlag.isAvailable] and its default: available until a features
 * response says otherwise.
 */
fun bgAnrAvailabilityKeyValue(): Pair<String, Any?> = "bg_anr_availability" to true
