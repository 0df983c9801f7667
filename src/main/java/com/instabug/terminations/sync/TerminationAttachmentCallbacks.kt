package com.instabug.terminations.sync

import com.instabug.commons.logging.logVerbose
import com.instabug.crash.utils.deleteAttachment
import com.instabug.library.internal.storage.AttachmentsUtility
import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.request.Request
import com.instabug.terminations.di.ServiceLocator
import com.instabug.terminations.model.Termination
import kotlin.jvm.internal.Ref

/**
 * processedCount must be a single counter shared by the callbacks of every attachment of this
 * termination.
 */
class TerminationAttachmentCallbacks(
    private val processedCount: Ref.IntRef,
    private val termination: Termination,
    private val owner: TerminationSyncManager
) : Request.Callbacks<Attachment, Throwable> {

    /**
     * Counts a processed attachment and finalizes the sync after the last one finishes.
     *
     * @param attachment the attachment that just finished uploading.
     */
    fun onAttachmentProcessed(attachment: Attachment?) {
        processedCount.element += 1
        attachment?.let { deleteAttachment(it, termination.terminationId.toString()) }
        // Finalizes once the count reaches the attachment count. For example, with 3 attachments
        // the third success finishes the sync. Failures do not count, so a single failure prevents
        // finalization.
        if (processedCount.element < termination.attachments.size) {
            return
        }
        // Attempts is set before the cache update so that the persisted copy records it.
        termination.setAttempts(3)
        ServiceLocator.getCachingManager().update(termination)
        owner.onAttachmentsUploaded(termination)
    }

    override fun onFailed(error: Throwable?) {
        onUploadFailed(error)
    }

    /**
     * Logs failure and re-encrypts the termination's attachments.
     *
     * @param throwable unused; callback signature requires it.
     */
    fun onUploadFailed(throwable: Throwable?) {
        logVerbose("Uploading terminations attachments failed")
        // Re-encrypts every attachment of the termination, not just the one that failed.
        AttachmentsUtility.encryptAttachments(termination.attachments)
    }

    override fun onSucceeded(response: Attachment?) {
        onAttachmentProcessed(response)
    }
}
