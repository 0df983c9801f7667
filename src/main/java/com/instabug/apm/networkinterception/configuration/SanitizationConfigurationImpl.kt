/*
 * Keeps the keyword-sanitization settings in preference-backed properties: an on/off flag that
 * defaults to true and a keyword set that defaults to DEFAULT_KW_SANITIZATION_KEYWORDS. Setters
 * and getters read and write those properties directly. The reset methods put both values back to
 * their defaults. Sanitization counts as enabled only when ApmConfig's network-sanitization switch
 * and the stored flag are both true.
 */
package com.instabug.apm.networkinterception.configuration

import com.instabug.apm.configuration.ApmConfig
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.library.internal.sharedpreferences.PreferencesProperty

internal class SanitizationConfigurationImpl(
    private val apmConfig: ApmConfig,
    preferencePropertyFactory: PreferencePropertyFactory
) : SanitizationConfiguration {

    private val sanitizationFeatureEnabled: PreferencesProperty<Boolean> =
        preferencePropertyFactory.create(
            Constants.IS_KW_SANITIZATION_FEATURE_ENABLED,
            true
        )

    private val sanitizationKeywords: PreferencesProperty<Set<String>> =
        preferencePropertyFactory.create(
            Constants.SANITIZATION_KEYWORDS,
            DEFAULT_KW_SANITIZATION_KEYWORDS
        )

    /**
     * Reads and writes go through the PreferencesProperty delegates, so callers see the stored
     * value, or the default when nothing has been stored.
     */
    private var kwSanitizationFeatureEnabled by sanitizationFeatureEnabled
    private var iBGSanitizationKeywords by sanitizationKeywords


    override fun setKeywordSanitizationFeatureEnabled(enabled: Boolean) {
        kwSanitizationFeatureEnabled = enabled
    }

    override fun setSanitizationKeywords(sanitizationKeywords: Set<String>) {
        iBGSanitizationKeywords = sanitizationKeywords
    }

    override fun getSanitizationKeywords() = iBGSanitizationKeywords

    override fun resetSanitizationKeywords() {
        setSanitizationKeywords(DEFAULT_KW_SANITIZATION_KEYWORDS)
    }

    override fun resetSanitizationDefaults() {
        setKeywordSanitizationFeatureEnabled(true)
        resetSanitizationKeywords()
    }

    /**
     * Both switches must be true. If the ApmConfig switch is true but the flag was set false, this
     * returns false, and the reverse also returns false.
     */
    override fun isSanitizationEnabled(): Boolean {
        return apmConfig.isNetworkSanitizationEnabled() && kwSanitizationFeatureEnabled
    }

    object Constants {
        const val SANITIZATION_KEYWORDS = "SANITIZATION_KEYWORDS"
        const val IS_KW_SANITIZATION_FEATURE_ENABLED = "IS_KW_SANITIZATION_FEATURE_ENABLED"
    }
}
