/*
 * Wraps TerminationSyncManager.attachmentFileExistsOrLog as a function object, so it can be passed
 * wherever an (Attachment) -> Boolean predicate is expected.
 */
package com.instabug.terminations.sync

import com.instabug.library.model.Attachment

internal class AttachmentFileExistsRef(private val receiver: TerminationSyncManager) :
    (Attachment) -> Boolean {

    fun attachmentFileExistsOrLog(attachment: Attachment): Boolean =
        receiver.attachmentFileExistsOrLog(attachment)

    override operator fun invoke(attachment: Attachment): Boolean {
        return attachmentFileExistsOrLog(attachment)
    }
}
