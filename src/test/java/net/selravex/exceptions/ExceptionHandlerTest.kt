/*
 * Checks that exceptions reach crash reporting. A helper filters the uploads that ServiceStandIn
 * recorded under "crash" by the payload's error message, so each test finds only the report its
 * own unique message produced. One test throws on a background thread and expects the exception's
 * class name in the report. The other calls ExceptionHandler.handleException and expects a
 * non-fatal report with the context text, plus a matching line in an .xlog file.
 */
package net.selravex.exceptions

import com.instabug.library.network.ServiceStandIn
import kotlin.concurrent.thread
import net.selravex.t3.logger.LogUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExceptionHandlerTest {
    /**
     * Filtering on the error message each test throws with means reports left in the upload list
     * by other tests are ignored.
     */
    private fun crashes(message: String) =
        ServiceStandIn.uploads("crash").filter { it.payload.getJSONObject("error").optString("message") == message }

    @Test
    fun uncaughtExceptionReachesCrashReporting() {
        // join waits until the thread has died, and the default uncaught handler runs on that
        // thread before it dies, so the report exists before the upload list is read.
        thread { throw IllegalStateException("uncaught-t16") }.join()
        val crash = crashes("uncaught-t16").first()
        assertEquals(IllegalStateException::class.java.name, crash.payload.getJSONObject("error").getString("name"))
    }

    @Test
    fun handledExceptionIsLoggedAndReportedAsNonFatal() {
        ExceptionHandler.handleException("while loading", RuntimeException("handled-t16"))
        val crash = crashes("handled-t16").single()
        assertEquals("NonFatalCrash", crash.payload.getString("type"))
        assertEquals("while loading", crash.payload.getString("error_message"))
        // The log files are read only after LogUtil.sync, so the check sees what was logged up to
        // this point.
        LogUtil.sync()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app.getExternalFilesDir(null)!!.walk().filter { it.name.endsWith(".xlog") }
            .any { f -> f.readLines().any { "[ExceptionHandler] while loading" in it && "handled-t16" in it } })
    }
}
