package com.instabug.crash.utils

import com.instabug.commons.logging.logVerbose
import com.instabug.library.model.Attachment
import java.io.File

/**
 * Deletes the attachment's file; [incidentId] names the incident in the log.
 */
fun deleteAttachment(attachment: Attachment, incidentId: String): Boolean {
    val deleted = attachment.localPath?.let { File(it).delete() } ?: false
    logVerbose("Attachment ${attachment.name} of incident $incidentId deleted: $deleted")
    return deleted
}
