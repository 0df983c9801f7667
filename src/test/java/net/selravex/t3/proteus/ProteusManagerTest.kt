/*
 * Exercises the shared OsApp.proteusManager. A listener on it records "load" or "error" into
 * events, and because loading finishes asynchronously the tests wait on the size of that list. One
 * test loads and updates from the app's real assets and checks the parsed data, layouts and
 * styles. The other points OsApp.osApp at an app whose assets hold a truncated styles.json and
 * expects a single error.
 */
package net.selravex.t3.proteus

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import net.selravex.t3.app.OsApp
import net.selravex.t3.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProteusManagerTest {
    /**
     * events belongs to this test instance, so the checks count only calls seen by the listener
     * added here.
     */
    private val events = mutableListOf<String>()
    private val manager = OsApp.proteusManager.apply {
        addListener(object : ProteusManager.Listener {
            override fun onLoad() { events += "load" }
            override fun onError(exception: Exception) { events += "error" }
        })
    }

    @Test
    fun loadAndUpdateParseTheAssets() {
        manager.load()
        waitFor(what = "load") { events.size == 1 }
        manager.update()
        waitFor(what = "update") { events.size == 2 }
        // update() reports success through onLoad as well, so two loads give two "load" entries.
        assertEquals(listOf("load", "load"), events)
        assertEquals("""{"name":"张三"}""", manager.data.toJson().toString())
        assertEquals("LinearLayout", manager.rootLayout.type)
        assertEquals("TextView", manager.layouts["Title"]!!.type)
        assertTrue(manager.styles.contains("title"))
    }

    /** The app's assets with a broken styles.json: the listeners get onError. */
    @Test
    fun brokenFileGivesError() {
        val app = RuntimeEnvironment.getApplication() as OsApp
        // A zip laid out like an APK's assets: three files copied unchanged, and styles.json cut
        // off mid-object so it cannot parse.
        val apk = File.createTempFile("assets", ".apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            for (name in listOf("user.json", "layout.json", "layouts.json")) {
                zip.putNextEntry(ZipEntry("assets/proteus/$name"))
                zip.write(app.assets.open("proteus/$name").readBytes())
            }
            zip.putNextEntry(ZipEntry("assets/proteus/styles.json"))
            zip.write("""{"title": {"textSize": """.toByteArray())
        }
        // addAssetPath is called by reflection so that the new AssetManager reads that zip.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        // An app whose assets are those: attaching it makes it OsApp.osApp, where the manager reads.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java).apply { isAccessible = true }
            .invoke(OsApp(), object : ContextWrapper(app) { override fun getAssets() = assets })
        try {
            manager.load()
            waitFor(what = "error") { events.isNotEmpty() }
        } finally {
            // Restored in finally so the real app is back even if waitFor times out.
            OsApp.osApp = app
        }
        assertEquals(listOf("error"), events)
    }
}
