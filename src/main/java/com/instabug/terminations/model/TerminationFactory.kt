/*
 * Builds Termination instances, either writing their disk artifacts or leaving all setup to a
 * caller-supplied block. createTermination writes the state as JSON to a file in the termination's
 * saving directory and keeps that file's Uri, zips and attaches repro screenshots when a directory
 * is given, then records the session id. Both disk steps need a non-null context.
 */
package com.instabug.terminations.model

import android.content.Context
import android.net.Uri
import com.instabug.commons.caching.DiskHelper
import com.instabug.commons.models.IncidentMetadata
import com.instabug.library.internal.storage.DiskUtils
import com.instabug.library.internal.storage.operation.WriteStateToFileDiskOperation
import com.instabug.library.model.Attachment
import com.instabug.library.model.State
import java.io.File

object TerminationFactory {

    fun createTermination(
        context: Context?,
        id: Long,
        sessionId: String,
        state: State?,
        reproScreenshotsDir: File?,
        metadata: IncidentMetadata = IncidentMetadata.Factory.create()
    ) = Termination(metadata, id).also { termination ->
        termination.stateUri = if (context != null && state != null) {
            writeStateFile(state, context, termination.getSavingDirOnDisk(context))
        } else {
            null
        }
        // Skipped when either the context or the screenshots directory is null, so such a
        // termination gets no screenshot attachment here.
        if (reproScreenshotsDir != null && context != null) {
            attachReproScreenshots(termination, context, reproScreenshotsDir)
        }
        termination.sessionId = sessionId
    }

    /**
     * Sets no fields itself; the factory block runs on the new instance before it is returned.
     */
    fun createTerminationWith(
        id: Long,
        metadata: IncidentMetadata,
        factory: (Termination) -> Unit
    ) = Termination(metadata, id).also(factory)


    private fun writeStateFile(
        state: State,
        context: Context,
        savingDirOnDisk: File,
    ): Uri {
        val stateFile = DiskHelper
            .getIncidentStateFile(savingDirOnDisk, "app_termination_state")
        return DiskUtils.with(context)
            .writeOperation(WriteStateToFileDiskOperation(stateFile, state.toJson()))
            .execute()
    }

    private fun attachReproScreenshots(
        termination: Termination,
        context: Context,
        reproScreenshotsDir: File
    ) {
        // The helper returns the zip path together with whether the zip is encrypted, and that
        // flag is passed on to addAttachment.
        val (zipPath, encrypted) = DiskHelper.getReproScreenshotsZipPath(
            context,
            termination.terminationId.toString(),
            termination.getSavingDirOnDisk(context),
            reproScreenshotsDir
        )
        // A null path adds no attachment.
        zipPath?.let {
            termination.addAttachment(Uri.parse(it), Attachment.Type.VISUAL_USER_STEPS, encrypted)
        }
    }
}
