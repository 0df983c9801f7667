package com.instabug.apm.networkinterception.configuration

/**
 * Query keys that can carry user data in the SDK's own request URLs; matched case-insensitively.
 */
val DEFAULT_KW_SANITIZATION_KEYWORDS: Set<String> = setOf("email", "name", "token", "password", "phone")

/**
 * Settings of the keyword sanitization of the SDK's own request URLs in network logs.
 */
interface SanitizationConfiguration {
    fun setKeywordSanitizationFeatureEnabled(enabled: Boolean)
    fun setSanitizationKeywords(sanitizationKeywords: Set<String>)
    fun getSanitizationKeywords(): Set<String>
    fun resetSanitizationKeywords()
    fun resetSanitizationDefaults()
    fun isSanitizationEnabled(): Boolean
}
