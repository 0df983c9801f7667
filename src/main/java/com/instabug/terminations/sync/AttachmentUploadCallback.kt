package com.instabug.terminations.sync

import com.instabug.commons.logging.logVerbose
import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.networkv2.request.Request

/**
 * Adapts a network callback into one that reports the attachment this instance was built with.
 */
internal class AttachmentUploadCallback(
    private val delegate: Request.Callbacks<Attachment, Throwable>,
    private val attachment: Attachment
) : Request.Callbacks<RequestResponse, Throwable> {

    /**
     * Logs the upload success and forwards the attachment to the delegate.
     *
     * @param response the HTTP response from the network layer.
     */
    fun handleSuccess(response: RequestResponse?) {
        logVerbose("Uploading termination attachment succeeded")
        // The response is ignored; the delegate only learns which attachment finished.
        delegate.onSucceeded(attachment)
    }

    /**
     * Handles a failed termination attachment upload.
     *
     * @param throwable the error returned by the network layer.
     */
    fun handleFailure(throwable: Throwable?) {
        logVerbose("Uploading termination attachment failed with error ${throwable?.message}")
        // The error is forwarded as received, even when it is null.
        delegate.onFailed(throwable)
    }

    override fun onFailed(error: Throwable?) {
        handleFailure(error)
    }

    override fun onSucceeded(response: RequestResponse?) {
        handleSuccess(response)
    }
}
