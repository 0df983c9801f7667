/*
 * Builds a NetworkLogListenerSanitizer only when three conditions hold: the repository holds a
 * listener, ApmConfig enables the listener feature, and a mapper was supplied. In every other
 * case, create returns null.
 */
package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.configuration.ApmConfig
import com.instabug.apm.logger.internal.InternalLogger
import com.instabug.apm.networkinterception.repository.NetworkInterceptionRepository
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.factory.Factory
import com.instabug.library.logging.listeners.networklogs.NetworkLogListener
import com.instabug.library.map.Mapper

/**
 * Factory for creating instances of [NetworkLogListenerSanitizer] if the user has registered a [NetworkLogListener].
 *
 * @property networkInterceptionRepository The repository providing the registered [NetworkLogListener].
 */
internal class NetworkLogListenerSanitizerFactory(
    private val mapper: Mapper?,
    private val apmConfiguration: ApmConfig,
    private val networkInterceptionRepository: NetworkInterceptionRepository,
    private val logger: InternalLogger
) : Factory {
    override fun create(): Sanitizer? {
        // These checks run on every create call, so a listener registered or a flag changed later
        // takes effect on the next call. The feature flag is read only when a listener is present.
        return networkInterceptionRepository.getNetworkLogListener()?.takeIf { apmConfiguration.isNetworkLogListenerEnabled() }?.let { networkLogListener ->
            mapper?.let { NetworkLogListenerSanitizer(networkLogListener, it, logger) }
        }
    }
}
