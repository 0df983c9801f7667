/*
 * Pairs each attachment with the upload request that TerminationSyncManager builds for the bound
 * termination, as a function object usable in a mapping step.
 */
package com.instabug.terminations.sync

import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.request.Request
import com.instabug.terminations.model.Termination

internal class AttachmentToPairMapper(
    private val owner: TerminationSyncManager,
    private val termination: Termination
) : (Attachment) -> Pair<Attachment, Request?> {

    /**
     * The request side is nullable; HasRequestFilter matches only pairs with a non-null request.
     */
    fun toAttachmentPair(attachment: Attachment): Pair<Attachment, Request?> =
        attachment to owner.buildUploadRequest(termination, attachment)

    override operator fun invoke(attachment: Attachment): Pair<Attachment, Request?> {
        return toAttachmentPair(attachment)
    }
}
