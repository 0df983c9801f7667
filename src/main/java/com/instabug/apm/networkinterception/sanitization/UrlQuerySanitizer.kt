package com.instabug.apm.networkinterception.sanitization

import android.net.Uri
import com.instabug.apm.model.NetworkLog
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.diagnostics.IBGDiagnostics

/**
 * The purpose of this sanitizers is to remove sensitive query parameters from captured log URLs that
 * are belong to Instabug domains.
 * The term "sensitive query parameter" denotes query parameters that have keys that can have user specific data.
 */
class UrlQuerySanitizer(
    private val instabugDomains: Set<String>,
    private val sanitizationQueries: Set<String>
) : Sanitizer {


    /**
     * Host comparison ignores case; a URI without a host matches no domain.
     */
    private fun isInstabugDomain(uri: Uri): Boolean {
        return instabugDomains.any { it.equals(uri.host, true) }
    }

    /**
     * Rebuilds the query from scratch, keeping only parameters whose names are not sanitization
     * keywords, compared case-insensitively. For a=1&Token=2 with keyword "token", the result is
     * a=1.
     */
    private fun removeSanitizedQueryParameters(uri: Uri): Uri {
        val originalQueryParameters = uri.queryParameterNames
        val uriBuilder = uri.buildUpon().clearQuery()
        val sanitizedQueryLowerCase = sanitizationQueries.map { it.lowercase() }
        for (originalQueryParameter in originalQueryParameters) {
            if (sanitizedQueryLowerCase.contains(originalQueryParameter.lowercase())) continue
            // getQueryParameter returns only the first value, so repeated parameters collapse to a
            // single entry.
            uriBuilder.appendQueryParameter(
                originalQueryParameter,
                uri.getQueryParameter(originalQueryParameter)
            )
        }
        return uriBuilder.build()
    }

    /**
     * Returns the same instance; the URL is rewritten only for Instabug hosts, and other URLs and
     * null URLs pass through unchanged.
     */
    internal fun sanitizeItem(item: NetworkLog): NetworkLog {
        try {
            val uri = item.getUrl()?.let { Uri.parse(it) }
            if (uri != null) if (isInstabugDomain(uri)) {
                item.setUrl(removeSanitizedQueryParameters(uri).toString())
            }
        } catch (e: Exception) {
            IBGDiagnostics.reportNonFatal(
                e,
                "failed to parse string to uri: " + item.getUrl()
            )
        }
        return item
    }


    override fun sanitize(item: Any): Any = sanitizeItem(item as NetworkLog)

}
