/*
 * Models one termination incident whose identity is its metadata plus terminationId; these two
 * values alone drive equality, hashing and the on-disk saving directory. Persisted state is only
 * referenced through stateUri until loadState reads it into state, and clearState drops it again.
 * Attachment handling is delegated to an internal BasicAttachmentsHolder.
 */
package com.instabug.terminations.model

import android.content.Context
import android.net.Uri
import com.instabug.commons.AttachmentsHolder
import com.instabug.commons.BasicAttachmentsHolder
import com.instabug.commons.caching.DiskHelper
import com.instabug.commons.models.Incident
import com.instabug.commons.models.IncidentMetadata
import com.instabug.library.model.Attachment
import com.instabug.library.model.State

class Termination(override val metadata: IncidentMetadata, val terminationId: Long) : Incident,
    AttachmentsHolder {

    /**
     * Starts at 1 for every new instance; callers overwrite it only through setAttempts.
     */
    private var attempts: Int = 1
    private var activityName: String? = null
    var state: State? = null
        /**
         * Private setter, so state changes only through loadState and clearState.
         */
        private set
    var stateUri: Uri? = null
    var sessionId: String? = null


    override val type: Incident.Type = Incident.Type.Termination
    private val attachmentsHolder = BasicAttachmentsHolder()

    fun setAttempts(attempts: Int) {
        this.attempts = attempts
    }

    fun getAttempts(): Int = attempts

    fun setActivityName(activityName: String?) {
        this.activityName = activityName
    }

    fun getActivityName(): String? = activityName

    fun loadState(context: Context) {
        // Passes stateUri as it stands, including null, so set stateUri before calling this.
        state = State.getState(context, stateUri)
    }

    fun clearState() {
        state = null
    }

    override var attachments: List<Attachment>
        get() = attachmentsHolder.attachments
        set(value) {
            attachmentsHolder.attachments = value
        }

    /**
     * Delegates with the type name and terminationId as a string; TerminationFactory writes the
     * state file and screenshot zip under this directory.
     */
    override fun getSavingDirOnDisk(ctx: Context) = DiskHelper.getIncidentSavingDirectory(
        ctx, type.name,
        terminationId.toString()
    )

    override fun addAttachment(uri: Uri?, type: Attachment.Type, encrypt: Boolean) {
        attachmentsHolder.addAttachment(uri, type, encrypt)
    }


    /**
     * Attempts, activity name, state, session id and attachments are ignored; only metadata and
     * terminationId decide equality, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Termination) return false
        if (metadata != other.metadata) return false
        if (terminationId != other.terminationId) return false
        return true
    }

    override fun hashCode(): Int = metadata.hashCode() * 31 + terminationId.hashCode()

    override fun toString(): String = "Termination(metadata=$metadata, id=$terminationId)"
}
