package zzibcorescratch

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.instabug.apm.APM
import com.instabug.crash.CrashReporting
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.network.ServiceStandIn
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IbCoreScratchTest {
    @Test
    fun all() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val app: Application = RuntimeEnvironment.getApplication()
        Instabug.Builder(app, "tok").setSdkDebugLogsLevel(android.util.Log.VERBOSE).build()
        assertTrue(Instabug.isEnabled())
        val ctl = Robolectric.buildActivity(Activity::class.java).setup()
        ctl.get().setContentView(TextView(ctl.get()).apply { text = "hello" })
        assertEquals(1, InstabugCore.getStartedActivitiesCount())
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        CrashReporting.reportException(RuntimeException("boom"))
        println("crash: " + ServiceStandIn.uploads("crash").map { it.payload })
        APM.startExecutionTrace("x")?.end()
        val f = File(app.filesDir, "log.txt").apply { writeText("log line") }
        Instabug.identifyUser("alice", null, "u1")
        Instabug.addFileAttachment(Uri.fromFile(f), "log.txt")
        Instabug.show()
        var n = 0
        while (ServiceStandIn.uploads("bug").isEmpty() && n++ < 100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val bug = ServiceStandIn.uploads("bug").single()
        println("bug: " + bug.payload + " files " + bug.files.keys)
        // block main thread
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        println("kinds: " + ServiceStandIn.uploads().map { it.kind })
        println("anr: " + ServiceStandIn.uploads("anr").map { it.payload.toString().take(300) })
        println("hang: " + ServiceStandIn.uploads("fatal_hang").map { it.payload.toString().take(300) })
        ctl.pause().stop()
        println("after stop count=" + InstabugCore.getStartedActivitiesCount())
        Thread.sleep(500)
        println("kinds: " + ServiceStandIn.uploads().map { it.kind })
    }
}
