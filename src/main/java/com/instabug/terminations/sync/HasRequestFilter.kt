/*
 * Predicate over the attachment-request pairs that AttachmentToPairMapper produces; it returns
 * true only when an upload request was built.
 */
package com.instabug.terminations.sync

import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.request.Request

/** Filters [Pair] by `second` non-null. */
internal object HasRequestFilter : (Pair<Attachment, Request?>) -> Boolean {

    fun hasRequest(pair: Pair<Attachment, Request?>): Boolean = pair.second != null

    override operator fun invoke(pair: Pair<Attachment, Request?>): Boolean {
        return hasRequest(pair)
    }
}
