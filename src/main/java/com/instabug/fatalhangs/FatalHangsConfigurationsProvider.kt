/*
 * Adapts the locator's configurations handler into a no-argument function, so the detector
 * resolves it lazily on first use.
 */
package com.instabug.fatalhangs

import com.instabug.commons.configurations.ConfigurationsHandler
import com.instabug.fatalhangs.di.FatalHangsLocator

internal class FatalHangsConfigurationsProvider private constructor() :
    () -> ConfigurationsHandler {

    override fun invoke(): ConfigurationsHandler =
        FatalHangsLocator.getConfigurationsProvider()

    companion object {
        val instance = FatalHangsConfigurationsProvider()
    }
}
