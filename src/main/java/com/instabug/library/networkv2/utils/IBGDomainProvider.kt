package com.instabug.library.networkv2.utils

/**
 * Hosts of the SDK's own service; network logs of requests to them get their user keys stripped.
 */
object IBGDomainProvider {
    private const val API_DOMAIN = "api.ibg.local"
    private const val APM_DOMAIN = "apm.ibg.local"

    @JvmStatic
    fun getInstabugDomain(): String = API_DOMAIN

    @JvmStatic
    fun getAPMDomain(): String = APM_DOMAIN
}
