/*
 * Checks what OsApp sets up when the application starts, and two features that depend on start-up:
 * mini-app package installation and the FPS overlay. The first test reads the state that start-up
 * left behind, covering night mode, Parse, Instabug, the uncaught handler, the ARouter logger, the
 * app folders, routing, sounds, version checks, the Proteus instances and the mini-app config. The
 * install test writes jar files into files/downloads, signs one with the JDK's keytool and
 * jarsigner, and reads the log to see which package was found. The overlay test saves the FPS
 * switch and runs onCreate again.
 */
package net.selravex.t3.app

import android.content.Intent
import android.media.SoundPool
import androidx.appcompat.app.AppCompatDelegate
import com.alibaba.android.arouter.launcher.ARouter
import com.flipkart.android.proteus.gson.ProteusTypeAdapterFactory
import com.instabug.library.Instabug
import com.parse.Parse
import java.io.File
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import net.selravex.t3.R
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.mini.MiniAppConfig
import net.selravex.t3.mini.MiniAppManager
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.ui.AppSettingActivity
import net.selravex.t3.ui.LoginActivity
import net.selravex.t3.utils.AppVersionChecker
import net.selravex.t3.utils.ARouteLoggerImpl
import net.selravex.t3.utils.Sounds
import net.selravex.t3.waitFor
import org.apache.commons.lang3.reflect.FieldUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OsAppTest {
    /**
     * The Robolectric application is cast to OsApp, so every test here fails at construction if
     * the manifest names another application class.
     */
    private val app = RuntimeEnvironment.getApplication() as OsApp

    @Test
    fun startRunsEveryStep() {
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertNotNull(Parse.getApplicationContext())
        assertTrue(Instabug.isEnabled())
        // The handler is compared by a name prefix, so it may be ExceptionHandler itself or a
        // nested or anonymous class inside it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith("net.selravex.exceptions.ExceptionHandler"))
        // _ARouter keeps its logger in a private static field, so the field is read by reflection
        // with forced access.
        assertTrue(FieldUtils.readStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "logger", true) is ARouteLoggerImpl)
        assertTrue(File(app.filesDir, "downloads").isDirectory && File(app.filesDir, "apps").isDirectory)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Building the activity through setup must already have made it OsApp.currentActivity.
        assertSame(activity, OsApp.currentActivity)
        ARouter.getInstance().build("/page/setting").navigation(activity)
        var started: Intent? = null
        // Navigation may complete on a later looper turn, so waitFor idles the main looper until
        // the shadow reports a started activity, which is kept in started.
        waitFor(what = "route") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(AppSettingActivity::class.java.name, started!!.component!!.className)
        Sounds.play("success")
        // Sounds keeps its SoundPool in a private field; it is read by reflection so that the
        // pool's shadow can tell whether the success sound was played.
        assertTrue(shadowOf(FieldUtils.readField(Sounds, "soundPool", true) as SoundPool).wasResourcePlayed(R.raw.success))
        // The manifest's versionCode is 184.
        assertFalse(AppVersionChecker.UpdateInfo(184).hasUpdate)
        // hasUpdate holds only for a version code above the installed one: 184 equals it and gives
        // false, while 185 gives true.
        assertTrue(AppVersionChecker.UpdateInfo(185).hasUpdate)
        // Both managers and the Gson type adapter factory's holder must share one Proteus
        // instance.
        assertSame(OsApp.proteusManager.proteus, OsApp.simpleProteusManager.proteus)
        assertSame(OsApp.proteusManager.proteus, ProteusTypeAdapterFactory.PROTEUS_INSTANCE_HOLDER.proteus)
        assertEquals(MiniAppConfig("counter-demo"), OsApp.appManager.appConfig)
        // With no package in files/downloads yet, install on a new MiniAppManager returns false.
        assertFalse(MiniAppManager().install(app))
    }

    /** Only a signed package in files/downloads passes: unsigned, empty, zero-entry and manifest-less ones fail. */
    @Test
    fun installVerifiesPackages() {
        val downloads = File(app.filesDir, "downloads")
        // jar writes a JarOutputStream with a manifest, or a plain ZipOutputStream without one,
        // and gives each file entry the body {}. Names ending in / become directory entries with
        // no body.
        fun jar(name: String, manifest: Boolean = true, vararg entries: String) = File(downloads, name).also { f ->
            val out = if (manifest) JarOutputStream(f.outputStream(), Manifest().apply { mainAttributes.putValue("Manifest-Version", "1.0") })
            else ZipOutputStream(f.outputStream())
            out.use { z -> entries.forEach { z.putNextEntry(ZipEntry(it)); if (!it.endsWith("/")) z.write("{}".toByteArray()) } }
        }
        // This is the only file that gets signed below; it holds a pages folder and a page.json
        // like a mini-app package.
        val signed = jar("signed.t3z", true, "pages/", "pages/page.json")
        // The keystore lives in a temp folder outside downloads, so the install scan never sees
        // it.
        val tmp = createTempDir()
        val bin = File(System.getProperty("java.home"), "bin")
        // run starts a JDK tool from java.home/bin with the test's own output streams, and fails
        // unless the tool exits with 0.
        fun run(vararg cmd: String) = assertEquals(0, ProcessBuilder(*cmd).inheritIO().start().waitFor())
        // Creates an RSA key pair in a PKCS12 keystore, valid for two days, which jarsigner then
        // uses to sign signed.t3z in place.
        run("$bin/keytool", "-genkeypair", "-keystore", "$tmp/ks.p12", "-storepass", "secret1", "-alias", "t3",
            "-dname", "CN=T3", "-keyalg", "RSA", "-validity", "2")
        run("$bin/jarsigner", "-keystore", "$tmp/ks.p12", "-storepass", "secret1", signed.path, "t3")
        // The remaining files are each rejected for one reason: unsigned with a manifest, a
        // manifest but no entries, zero bytes, entries but no manifest, and an unsigned jar whose
        // name ends in .zip.
        jar("unsigned.t3z", true, "pages/page.json")
        jar("entries.t3z", false)
        File(downloads, "zero.t3z").writeBytes(ByteArray(0))
        jar("nomanifest.t3z", false, "pages/")
        jar("signed-copy.zip", true, "pages/page.json")

        // install must report success because exactly one valid package is present.
        assertTrue(OsApp.appManager.install(app))
        // every package checked is closed again
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }
        assertEquals(emptyList<String>(), open.filter { it.startsWith(downloads.canonicalPath) })
        LogUtil.sync()
        val found = app.getExternalFilesDir(null)!!.walk().filter { it.name.endsWith(".xlog") }
            .flatMap { it.readLines() }.filter { "Find mini app package" in it }.toList()
        // Only the signed package's path may follow "package: " in the install log lines.
        assertEquals(listOf(signed.path), found.map { it.substringAfter("package: ") })
    }

    /** The FPS switch is read at start: off shows no overlay, on shows it after the next start. */
    @Test
    fun fpsOverlayFollowsSwitchAtStart() {
        // Each call builds a new LoginActivity and looks in its content view for the overlay,
        // tagged takt.
        fun overlay() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            .findViewById<android.view.View>(android.R.id.content).findViewWithTag<android.view.View>("takt")
        assertNull(overlay())
        LocalStorage.saveFpsSwitch(true)
        // Because the switch is read only in onCreate, running onCreate again on the same
        // application plays the part of the next start.
        app.onCreate()
        assertNotNull(overlay())
    }
}
