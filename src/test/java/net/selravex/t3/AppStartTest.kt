/*
 * Starts the app the way the launcher would. It asks the package manager for the launch intent,
 * loads that intent's component class by name, builds the activity through Robolectric and expects
 * a LoginActivity showing the given action bar title.
 */
package net.selravex.t3

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import net.selravex.t3.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherOpensLogin() {
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the test fail at once if the manifest declares no launcher activity for the
        // package.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        assertTrue(activity is LoginActivity)
        assertEquals("登录", (activity as AppCompatActivity).supportActionBar?.title)
    }
}
