package com.instabug.library.model

import java.io.Serializable

/**
 * A file that goes with a report.
 */
class Attachment : Serializable {
    var name: String? = null
    var localPath: String? = null
    var type: Type? = null
    var isEncrypted: Boolean = false

    enum class Type { VISUAL_USER_STEPS, MAIN_SCREENSHOT, ATTACHMENT_FILE }
}
