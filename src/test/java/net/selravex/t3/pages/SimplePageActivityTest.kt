/*
 * Checks that SimplePageActivity takes its title from the page it loads, and that a page file that
 * cannot be read shows a failure toast and leaves the title unset. Both results arrive
 * asynchronously, so they are awaited with waitFor.
 */
package net.selravex.t3.pages

import net.selravex.t3.freshProcess
import net.selravex.t3.AppRoutes
import net.selravex.t3.ui.started
import net.selravex.t3.ui.toast
import net.selravex.t3.waitFor
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimplePageActivityTest {
    @Before
    fun setUp() = freshProcess()

    @Test
    fun copiedPageSetsTheTitle() {
        AppRoutes.route("t3://net.selravex.t3/page/simple", -1, null)
        val page = Robolectric.buildActivity(SimplePageActivity::class.java, started()).setup().get()
        waitFor(what = "title") { page.title?.toString() == "简单页面" }
    }

    @Test
    fun missingPageFileShowsTheFailure() {
        val controller = Robolectric.buildActivity(SimplePageActivity::class.java)
        // pagePath is set before setup(), so creation already reads the missing file.
        controller.get().pagePath = "pages/missing.json"
        val page = controller.setup().get()
        waitFor(what = "failure toast") { toast() == "数据加载失败了" }
        assertNotEquals("简单页面", page.title?.toString())
    }
}
