package com.instabug.commons

import android.net.Uri
import com.instabug.library.model.Attachment
import java.io.File

/**
 * Keeps the attachments in memory; a null uri or one without a path adds nothing.
 */
class BasicAttachmentsHolder : AttachmentsHolder {
    override var attachments: List<Attachment> = emptyList()

    override fun addAttachment(uri: Uri?, type: Attachment.Type, encrypt: Boolean) {
        val path = uri?.path ?: return
        attachments = attachments + Attachment().apply {
            name = File(path).name
            localPath = path
            this.type = type
            isEncrypted = encrypt
        }
    }
}
