package com.instabug.commons.configurations

/**
 * Reads a feature's flags from the features response of the service.
 */
interface ConfigurationsHandler {
    /** Applies the configuration that is already stored. */
    fun migrateCurrentConfiguration()

    fun handleConfiguration(featureResponseBody: String?)

    fun handleFeaturesFetched(featuresResponse: String) = handleConfiguration(featuresResponse)

    /** Re-applies the stored configuration. */
    fun sync() = migrateCurrentConfiguration()

    fun sync(featuresResponse: String) = handleConfiguration(featuresResponse)
}
