package com.instabug.terminations.sync

import android.content.Context
import com.instabug.commons.logging.logVerbose
import com.instabug.commons.logging.logWarning
import com.instabug.library.internal.storage.AttachmentsUtility
import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.networkv2.request.Request
import com.instabug.library.networkv2.request.RequestParameter
import com.instabug.terminations.di.ServiceLocator
import com.instabug.terminations.model.Termination
import kotlin.jvm.internal.Ref
import java.io.File

/**
 * Uploads the cached terminations. A termination's attempts tell the step it reached: 1 = its
 * report is not sent yet, 2 = the report is sent and its attachments are pending, 3 = all is
 * uploaded and only the cleanup is left.
 */
class TerminationSyncManager {
    private val rateLimiter by lazy { RateLimiterProvider() }

    fun sync() {
        val context = ServiceLocator.getAppContext() ?: return
        ServiceLocator.getCachingManager().retrieve(context).forEach { termination ->
            when (termination.getAttempts()) {
                1 -> sendReport(context, termination)
                2 -> uploadAttachments(termination)
                else -> onAttachmentsUploaded(termination)
            }
        }
    }

    /**
     * The report carries the termination's ids and its state items; an item with a null key or
     * value is left out, and the current activity item names the termination's activity.
     */
    private fun sendReport(context: Context, termination: Termination) {
        if (rateLimiter.applyIfPossible(termination)) return
        termination.loadState(context)
        val items = termination.state?.getStateItems().orEmpty()
        items.firstOrNull(CurrentActivityFilter)?.let { termination.setActivityName(StateItems.getValue(it)?.toString()) }
        // The termination's own values come last, so they win over state items of the same key.
        val parameters = items.filterNot(NullStateItemFilter).map(StateItemToRequestParameter) + listOf(
            RequestParameter("id", termination.terminationId),
            RequestParameter("uuid", termination.metadata.uuid),
            RequestParameter("session_id", termination.sessionId),
            RequestParameter("activity_name", termination.getActivityName()),
        )
        termination.clearState()
        NetworkManagerProvider().doRequest(
            Request("termination", parameters),
            object : Request.Callbacks<RequestResponse, Throwable> {
                override fun onSucceeded(response: RequestResponse?) {
                    logVerbose("Termination ${termination.terminationId} reported as ${response?.responseBody}")
                    termination.setAttempts(2)
                    ServiceLocator.getCachingManager().update(termination)
                    uploadAttachments(termination)
                }

                override fun onFailed(error: Throwable?) {
                    logWarning("Reporting termination ${termination.terminationId} failed: $error")
                }
            })
    }

    /**
     * Only attachments whose file is there, plain, and for which a request is built are kept and
     * uploaded; the termination is finished after the last one.
     */
    private fun uploadAttachments(termination: Termination) {
        val uploads = termination.attachments.filter(AttachmentFileExistsRef(this))
            .filter(DecryptAttachmentRef(this)).map(AttachmentToPairMapper(this, termination)).filter(HasRequestFilter)
        termination.attachments = uploads.map { it.first }
        val callbacks = TerminationAttachmentCallbacks(Ref.IntRef(), termination, this)
        // With nothing to upload, one empty step reaches the attachment count and finishes it.
        if (uploads.isEmpty()) callbacks.onAttachmentProcessed(null)
        uploads.forEach { (attachment, request) ->
            NetworkManagerProvider().doRequest(request!!, AttachmentUploadCallback(callbacks, attachment))
        }
    }

    fun attachmentFileExistsOrLog(attachment: Attachment): Boolean =
        (attachment.localPath?.let { File(it).exists() } == true).also {
            if (!it) logWarning("Termination attachment ${attachment.name} has no file at ${attachment.localPath}")
        }

    fun decryptOrLog(attachment: Attachment): Boolean =
        AttachmentsUtility.decryptAttachment(attachment).also {
            if (!it) logWarning("Couldn't decrypt termination attachment ${attachment.name}")
        }

    fun buildUploadRequest(termination: Termination, attachment: Attachment): Request? {
        val path = attachment.localPath ?: return null
        return Request(
            "termination_attachment",
            listOf(
                RequestParameter("uuid", termination.metadata.uuid),
                RequestParameter("name", attachment.name),
                RequestParameter("type", attachment.type?.name),
            ),
            File(path)
        )
    }

    /** Everything is uploaded: the termination and its files leave the cache. */
    fun onAttachmentsUploaded(termination: Termination) {
        val context = ServiceLocator.getAppContext() ?: return
        ServiceLocator.getCachingManager().delete(context, termination)
        logVerbose("Termination ${termination.terminationId} synced")
    }
}
