package com.instabug.apm.model

/**
 * One captured network request; only the URL and whether the app's listener changed it are kept
 * here.
 */
class NetworkLog {
    private var url: String? = null
    private var userModified = false

    fun getUrl(): String? = url
    fun setUrl(url: String?) {
        this.url = url
    }

    fun isUserModified(): Boolean = userModified
    fun setUserModified(userModified: Boolean) {
        this.userModified = userModified
    }
}
