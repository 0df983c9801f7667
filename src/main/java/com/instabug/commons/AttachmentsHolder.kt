package com.instabug.commons

import android.net.Uri
import com.instabug.library.model.Attachment

/**
 * An incident that carries files.
 */
interface AttachmentsHolder {
    var attachments: List<Attachment>

    /**
     * [encrypt] tells whether the file at [uri] is stored encrypted.
     */
    fun addAttachment(uri: Uri?, type: Attachment.Type, encrypt: Boolean)
}
