package com.instabug.terminations.diagnostics

import com.instabug.terminations.di.ServiceLocator

/**
 * Gate for diagnostics-related behavior in the Terminations module.
 */
internal object DiagnosticsEnabledCheck : () -> Boolean {
    /**
     * Read from the config on every call, so a changed setting applies without recreating the
     * check.
     */
    override fun invoke(): Boolean = ServiceLocator.getDiagnosticsConfig().isEnabled
}
