package net.selravex.t3.beans

/**
 * One entry of the manifest's map, e.g. the hardware scanner's broadcast action and data key.
 */
data class ExtraConfigItem(
    val key: String,
    val value: String
)
