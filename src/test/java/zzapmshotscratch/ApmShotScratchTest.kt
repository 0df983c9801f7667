package zzapmshotscratch

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.instabug.apm.model.NetworkLog
import com.instabug.apm.networkinterception.sanitization.UrlQuerySanitizer
import com.instabug.library.Instabug
import com.instabug.library.model.State
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.screenshot.instacapture.CaptureArgs
import com.instabug.library.screenshot.instacapture.ScreenshotTaskFactory
import com.instabug.library.settings.SettingsManager
import com.instabug.terminations.di.ServiceLocator
import com.instabug.terminations.model.TerminationFactory
import com.instabug.terminations.sync.TerminationSyncManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ApmShotScratchTest {
    @Test
    fun screenshot() {
        val ctl = Robolectric.buildActivity(Activity::class.java).setup()
        val a = ctl.get()
        val priv = TextView(a).apply { id = 42; text = "secret"; setBackgroundColor(Color.WHITE) }
        val red = View(a).apply { setBackgroundColor(Color.RED) }
        a.setContentView(LinearLayout(a).apply {
            orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.GREEN)
            addView(red, LinearLayout.LayoutParams(100, 100)); addView(priv, LinearLayout.LayoutParams(100, 100))
        })
        shadowOf(Looper.getMainLooper()).idle()
        SettingsManager.getInstance().privateViews.add(priv)
        var bmp: Bitmap? = null; var err: Throwable? = null
        ScreenshotTaskFactory.create(CaptureArgs(1, a, object : ScreenshotCaptor.CapturingCallback {
            override fun onCapturingSuccess(bitmap: Bitmap) { bmp = bitmap }
            override fun onCapturingFailure(throwable: Throwable) { err = throwable }
        })).start()
        err?.printStackTrace()
        val b = bmp!!
        val loc = IntArray(2).also(priv::getLocationOnScreen); val rl = IntArray(2).also(red::getLocationOnScreen)
        println("size ${b.width}x${b.height} priv at ${loc.toList()} red at ${rl.toList()}")
        println("priv px=%08x red px=%08x".format(b.getPixel(loc[0] + 50, loc[1] + 50), b.getPixel(rl[0] + 50, rl[1] + 50)))
        assertEquals(Color.BLACK, b.getPixel(loc[0] + 50, loc[1] + 50))
        assertEquals(Color.RED, b.getPixel(rl[0] + 50, rl[1] + 50))
    }

    @Test
    fun lowMemory() {
        val ctl = Robolectric.buildActivity(Activity::class.java).setup()
        val am = ctl.get().getSystemService(android.app.ActivityManager::class.java)
        shadowOf(am).setMemoryInfo(android.app.ActivityManager.MemoryInfo().apply { lowMemory = true })
        var err: Throwable? = null
        ScreenshotTaskFactory.create(CaptureArgs(1, ctl.get(), object : ScreenshotCaptor.CapturingCallback {
            override fun onCapturingSuccess(bitmap: Bitmap) {}
            override fun onCapturingFailure(throwable: Throwable) { err = throwable }
        })).start()
        println("low: $err toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertNotNull(err)
    }

    @Test
    fun sanitizer() {
        val log = NetworkLog().apply { setUrl("https://API.ibg.local/x?a=1&Token=2&a=3") }
        UrlQuerySanitizer(setOf("api.ibg.local"), setOf("token")).sanitize(log)
        println(log.getUrl()); assertEquals("https://API.ibg.local/x?a=1", log.getUrl())
    }

    @Test
    fun terminations() {
        val app = RuntimeEnvironment.getApplication()
        Instabug.Builder(app, "tok").build()
        val repro = File(app.filesDir, "repro").apply { mkdirs(); File(this, "1.png").writeText("PNG1") }
        val t = TerminationFactory.createTermination(app, 7L, "s1", State.Builder(app).build(), repro)
        println("attachments " + t.attachments.map { it.localPath + " enc=" + it.isEncrypted })
        ServiceLocator.getCachingManager().save(app, t)
        assertEquals(1, ServiceLocator.getCachingManager().retrieve(app).size)
        TerminationSyncManager().sync()
        val rep = ServiceStandIn.uploads("termination").single()
        println("report " + rep.payload)
        val att = ServiceStandIn.uploads("termination_attachment").single()
        println("att " + att.payload + " files " + att.files.keys)
        val z = ZipInputStream(att.files.values.single().inputStream()); val e = z.nextEntry!!
        assertEquals("1.png", e.name); assertEquals("PNG1", z.readBytes().decodeToString())
        assertTrue(ServiceLocator.getCachingManager().retrieve(app).isEmpty())
    }
}
