/*
 * Lets the manager's decrypt check be passed as an (Attachment) -> Boolean function, with the
 * manager fixed at construction.
 */
package com.instabug.terminations.sync

import com.instabug.library.model.Attachment

/**
 * Bound reference to [TerminationSyncManager.decryptOrLog].
 */
internal class DecryptAttachmentRef(private val receiver: TerminationSyncManager) :
    (Attachment) -> Boolean {

    fun decryptOrLog(attachment: Attachment): Boolean = receiver.decryptOrLog(attachment)

    override operator fun invoke(attachment: Attachment): Boolean {
        return decryptOrLog(attachment)
    }
}
