/*
 * Tests the network-log sanitizers. These are the URL sanitizer, which drops query keys on
 * Instabug hosts; the sanitizer built around a registered NetworkLogListener; the chain that
 * NetworkSanitizerFactory builds from both; and SanitizedNetworkLogHandler, which saves only what
 * the chain returns. Each test builds its sanitizers fresh from the shared config, so a config
 * flag or a features response decides whether a factory returns a sanitizer at all. Tests that
 * change these settings restore them before they end.
 */
package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.apm.di.ApmServiceProvider
import com.instabug.apm.handler.networklog.NetworkLogHandler
import com.instabug.apm.handler.networklog.SanitizedNetworkLogHandler
import com.instabug.apm.model.NetworkLog
import com.instabug.apm.networkinterception.configuration.SanitizationConfigurationImpl
import com.instabug.apm.networkinterception.map.NetworkLogSnapshotMapper
import com.instabug.apm.networkinterception.repository.NetworkInterceptionRepository
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.logging.listeners.networklogs.NetworkLogListener
import com.instabug.library.networkv2.utils.IBGDomainProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkSanitizationTest {
    private val apmConfig = ApmServiceProvider.getApmConfig()
    private val config = SanitizationConfigurationImpl(apmConfig, PreferencePropertyFactory())
    private val repo = NetworkInterceptionRepository()
    /**
     * The URLs the listener received, in order, before it changed them.
     */
    private val seen = mutableListOf<String?>()

    private fun log(url: String?) = NetworkLog().apply { setUrl(url) }
    private fun urlSanitizer() = InstabugRequestSanitizerFactory(config, IBGDomainProvider).create()
    private fun listenerFactory() =
        NetworkLogListenerSanitizerFactory(NetworkLogSnapshotMapper(), apmConfig, repo, ApmServiceProvider.getInternalLogger())
    /**
     * Sanitizes a new log that has the given URL and returns the resulting URL, or null when the
     * log is dropped.
     */
    private fun Sanitizer.urlOf(url: String?) = (sanitize(log(url)) as NetworkLog?)?.getUrl()

    /** Adds "/seen" to each URL; drops a URL containing "drop"; gives a null URL for "nourl". */
    private fun listen() = repo.setNetworkLogListener(NetworkLogListener { snap ->
        seen += snap.url
        when {
            "drop" in snap.url!! -> null
            "nourl" in snap.url!! -> snap.copy(url = null)
            else -> snap.copy(url = snap.url + "/seen")
        }
    })

    @Test
    fun urlSanitizerDropsListedKeysOnInstabugHostsOnly() {
        val sanitizer = urlSanitizer()!!
        // Listed keys are dropped whatever their case ("Email", "TOKEN"). A repeated key keeps
        // only its first value, so q=2 goes. The host keeps its original case.
        assertEquals("https://API.ibg.local/v1?q=1&page=3", sanitizer.urlOf("https://API.ibg.local/v1?Email=a@b.c&q=1&q=2&TOKEN=t&page=3"))
        // Encoded values stay encoded.
        assertEquals("https://apm.ibg.local/x?q=a%20b", sanitizer.urlOf("https://apm.ibg.local/x?q=a%20b"))
        // A host outside the Instabug domain passes through unchanged, duplicate keys included.
        assertEquals("https://example.com/x?email=a&q=1&q=2", sanitizer.urlOf("https://example.com/x?email=a&q=1&q=2"))
        assertNull(sanitizer.urlOf(null))
    }

    @Test
    fun urlSanitizerFollowsSwitchServerFlagAndKeywords() {
        // Custom keywords replace the defaults. With only "Q", the q parameter is removed and
        // email stays.
        config.setSanitizationKeywords(setOf("Q"))
        assertEquals("https://api.ibg.local/v1?email=e", urlSanitizer()!!.urlOf("https://api.ibg.local/v1?email=e&q=1"))
        config.setKeywordSanitizationFeatureEnabled(false)
        // With keyword sanitization off, the factory returns no sanitizer.
        assertNull(urlSanitizer())
        config.resetSanitizationDefaults()
        assertEquals("https://api.ibg.local/v1?q=1", urlSanitizer()!!.urlOf("https://api.ibg.local/v1?email=e&q=1"))
        // The server's features response can also switch sanitization off; an empty response turns
        // it back on.
        apmConfig.handleFeaturesResponse("""{"apm":{"network_sanitization":false}}""")
        assertNull(urlSanitizer())
        apmConfig.handleFeaturesResponse("{}")
        assertTrue(config.isSanitizationEnabled())
    }

    @Test
    fun listenerWritesUrlBackAndDrops() {
        // With no listener registered, the factory has nothing to build.
        assertNull(listenerFactory().create())
        listen()
        val original = log("https://example.com/a")
        val sanitizer = listenerFactory().create()!!
        // The listener's URL is written back into the same log object, and that log is marked as
        // user-modified.
        assertSame(original, sanitizer.sanitize(original))
        assertEquals("https://example.com/a/seen", original.getUrl())
        assertTrue(original.isUserModified())
        // The log is dropped both when the listener returns null and when it returns a copy whose
        // URL is null.
        assertNull(sanitizer.urlOf("https://example.com/drop"))
        assertNull(sanitizer.sanitize(log("https://example.com/nourl")))
        apmConfig.handleFeaturesResponse("""{"apm":{"network_log_listener":false}}""")
        assertNull(listenerFactory().create())
        apmConfig.handleFeaturesResponse("{}")
    }

    @Test
    fun chainPerTypeAndHandlerSavesSanitizedOrDrops() {
        listen()
        // Chains the URL sanitizer with the listener sanitizer. The listener receives the URL with
        // the token already removed, which shows that the URL sanitizer runs first.
        val factory = NetworkSanitizerFactory(InstabugRequestSanitizerFactory(config, IBGDomainProvider), listenerFactory())
        val saved = mutableListOf<String?>()
        val calls = mutableListOf<String>()
        val inner = object : NetworkLogHandler {
            override fun getNetworkLogs(sessionId: String?) = listOf(log(sessionId)).also { calls += "get" }
            override fun getTraceAttributes(traceId: Long) = mapOf<String?, String?>("t" to "$traceId")
            override fun clearNetworkLogs() { calls += "clear" }
            override fun updateNetworkLog(id: Long, sessionId: String?, networkLogsEnabledForTrace: Boolean, caughtGraphQlPayload: String?, caughtGraphQlResponse: String?) { calls += "update $id $sessionId $networkLogsEnabledForTrace $caughtGraphQlPayload $caughtGraphQlResponse" }
            override fun saveNetworkLog(networkLog: NetworkLog) { calls += "save ${networkLog.getUrl()}" }
            override fun shouldLogNetwork(keyString: String?, cachedTraceName: String?, whiteListedDomains: String?) = keyString == "k"
            override fun saveSanitizedNetworkLog(networkLog: NetworkLog) = saved.add(networkLog.getUrl()).let { saved.size.toLong() }
            override fun onSessionEnd() { calls += "end" }
            override fun onSessionStart() { calls += "start" }
            override fun flush() { calls += "flush" }
            override fun clearOldLogs() { calls += "old" }
        }
        val handler = SanitizedNetworkLogHandler(inner, factory.create(2), ApmServiceProvider.getInternalLogger())
        // The handler returns the id from the inner handler, here 1, and saves the URL the
        // listener produced.
        assertEquals(1L, handler.saveSanitizedNetworkLog(log("https://api.ibg.local/a?token=t&x=1")))
        assertEquals("https://api.ibg.local/a?x=1", seen.last())
        assertEquals(listOf("https://api.ibg.local/a?x=1/seen"), saved)
        // With 1.0 the token survives and only the listener's "/seen" suffix is added, unlike with
        // 2.
        assertEquals("https://api.ibg.local/a?token=t/seen", factory.create(1.0).urlOf("https://api.ibg.local/a?token=t"))
        // A dropped log and a sanitizer that throws both return -1, and neither saves anything:
        // saved still holds a single entry.
        assertEquals(-1L, handler.saveSanitizedNetworkLog(log("https://api.ibg.local/drop")))
        assertEquals(-1L, SanitizedNetworkLogHandler(inner, object : Sanitizer {
            override fun sanitize(item: Any): Any? = error("broken")
        }, ApmServiceProvider.getInternalLogger()).saveSanitizedNetworkLog(log("https://x")))
        assertEquals(1, saved.size)
        // every other call reaches the wrapped handler unchanged
        assertEquals("s1", handler.getNetworkLogs("s1")!!.single()!!.getUrl())
        assertEquals("7", handler.getTraceAttributes(7)["t"])
        assertTrue(handler.shouldLogNetwork("k", null, null))
        assertFalse(handler.shouldLogNetwork("n", null, null))
        handler.clearNetworkLogs(); handler.updateNetworkLog(3, "s", true, "p", "r"); handler.saveNetworkLog(log("u"))
        handler.onSessionEnd(); handler.onSessionStart(); handler.flush(); handler.clearOldLogs()
        // Each call reached the inner handler, in the order it was made.
        assertEquals(listOf("get", "clear", "update 3 s true p r", "save u", "end", "start", "flush", "old"), calls)
    }
}
