package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.networkinterception.configuration.SanitizationConfiguration
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.factory.Factory
import com.instabug.library.networkv2.utils.IBGDomainProvider

/**
 * Factory class for creating instances of [UrlQuerySanitizer] based on the provided [SanitizationConfiguration].
 * This factory is responsible for generating a [UrlQuerySanitizer] if sanitization is enabled.
 *
 * @property sanitizationConfiguration The configuration for sanitization.
 */
internal class InstabugRequestSanitizerFactory(
    private val sanitizationConfiguration: SanitizationConfiguration?,
    private val domainProvider: IBGDomainProvider
) : Factory {

    /**
     * Returns null when no configuration is supplied or sanitization is disabled, so callers must
     * accept a missing sanitizer.
     */
    override fun create(): Sanitizer? {
        if (sanitizationConfiguration == null) {
            return null
        }
        return if (sanitizationConfiguration.isSanitizationEnabled()) {
            // Keywords and enabled state are read once at creation; later configuration changes
            // affect only sanitizers created afterwards.
            UrlQuerySanitizer(
                instabugDomains = setOf(IBGDomainProvider.getInstabugDomain(), IBGDomainProvider.getAPMDomain()),
                sanitizationQueries = sanitizationConfiguration.getSanitizationKeywords()
            )
        } else {
            null
        }
    }
}
