package com.instabug.bganr

import com.instabug.commons.logging.logVerbose
import com.instabug.commons.logging.logWarning

/**
 * Reads the initial feature-enabled flag, bootstraps the controller when the feature is not
 * enabled, and warns when the feature is disabled in the account.
 */
internal class InitialStateAction(private val owner: BgAnrController) : () -> Unit {
    fun applyInitialState() {
        // Enabled state comes from the feature provider and is set before any other step.
        owner.setEnabled(ServiceLocator.featureProvider().isEnabled)

        logVerbose("BG ANRs-> Initial state = ${owner.isEnabled()}")

        // Bootstrap runs only when the feature starts out disabled.
        if (!owner.isEnabled()) {
            owner.bootstrap()
        }

        // The warning depends only on availability, not on whether the feature is enabled locally.
        if (!ServiceLocator.featureProvider().isAvailable) {
            logWarning(
                "Background ANR wasn't enabled as the feature seems to be disabled for your Instabug company account. Please contact support for more information."
            )
        }
    }

    override fun invoke() = applyInitialState()
}
