/*
 * Checks that LogUtil keeps a separate log folder per process and captures ARouter and HTTP lines.
 * The test first logs in the main process, routes to an unknown path through ARouter, and makes a
 * version request to a TestServer. It then re-initialises LogUtil under a :push process name and
 * logs again. After a sync, the files from LogUtil.logFiles are grouped by parent folder to check
 * which text landed where.
 */
package net.selravex.t3.logger

import com.alibaba.android.arouter.launcher.ARouter
import java.io.File
import net.selravex.t3.TestServer
import net.selravex.t3.utils.AppVersionChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class LogUtilTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts LogUtil as a process of the given name would: /proc/<pid>/cmdline of a process named so. */
    private fun initAs(name: String): Process {
        // bash's exec -a renames the sleep process, so its /proc cmdline starts with the given
        // name. The exec happens after start returns, so the loop polls until the new name shows.
        val p = ProcessBuilder("bash", "-c", "exec -a '$name' sleep 60").start()
        val cmdline = File("/proc/${p.pid()}/cmdline")
        while (!cmdline.readText().startsWith("$name\u0000")) Thread.sleep(10)
        // Setting Robolectric's process id to the sleep process makes LogUtil read that process's
        // cmdline as its own name.
        ShadowProcess.setPid(p.pid().toInt())
        LogUtil.init(app, false)
        return p
    }

    @Test
    fun eachProcessWritesItsOwnFilesWithRouterAndHttpLines() {
        // The app's start opened the log as it does here, where its process name can't be read.
        LogUtil.i("LogUtilTest", "from main")
        ARouter.getInstance().build("/nowhere/at-all").navigation()
        val server = TestServer().use()
        try {
            AppVersionChecker.getUpdateInfo()
        } finally {
            server.stop()
        }
        // The sleep process is killed once init has read its name; the logging that follows goes
        // to the push folder.
        initAs("${app.packageName}:push").destroy()
        LogUtil.i("LogUtilTest", "from push")
        LogUtil.sync()
        // Grouping by the parent folder's name separates the two processes' files, each group
        // holding the text of its files.
        val files = LogUtil.logFiles(app).groupBy({ it.parentFile!!.name }, { it.readText() })
        assertEquals(setOf("os-xlog", "ox-xlog_push"), files.keys)
        val pushText = files.getValue("ox-xlog_push").joinToString()
        val mainText = files.getValue("os-xlog").joinToString()
        assertTrue(pushText.contains("[LogUtilTest] from push") && !pushText.contains("from main"))
        assertTrue(mainText.contains("[LogUtilTest] from main"))
        assertTrue(mainText.contains("[ARouter::]") && mainText.contains("/nowhere/at-all"))
        // The earlier getUpdateInfo call must have logged its outgoing POST to the version
        // endpoint under this server's base URL.
        assertTrue(mainText.contains("[T3Http.I] --> POST ${server.base}/api/app/version"))
    }
}
