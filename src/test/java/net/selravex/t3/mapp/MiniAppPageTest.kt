/*
 * Holds shared helpers for the mini-app tests, plus tests of whole pages. installPages logs in and
 * runs ResourceLoading.loading against a TestServer, while writePage writes a page's files
 * straight into app/<id> in external files. openPage routes the way the app does and builds the
 * MiniAppActivity the route started; js, view, out, openHandles and clickMenu then act on that
 * page. Each test instance gets its own TestServer, stopped in @After, and freshProcess resets
 * statics first. The tests cover sample pages, page globals, unknown view types, empty or missing
 * pages, resource updates, failed downloads and scanner broadcasts.
 */
package net.selravex.t3.mapp

import net.selravex.t3.freshProcess
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.jakewharton.processphoenix.PhoenixActivity
import net.selravex.t3.app.ScannerBroadcastReceiver
import org.robolectric.shadows.ShadowDialog
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.eclipsesource.v8.ReferenceHandler
import com.eclipsesource.v8.V8Value
import com.google.android.flexbox.FlexboxLayout
import java.io.File
import net.selravex.t3.AppRoutes
import net.selravex.t3.TestServer
import net.selravex.t3.app.OsApp
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.ui.LoginActivity
import net.selravex.t3.waitFor
import net.selravex.t3.widgets.SimpleRecyclerView
import net.selravex.t3.widgets.SuperTableView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * This is a getter, so each access returns the current test's Application rather than one captured
 * once.
 */
internal val app: Application get() = RuntimeEnvironment.getApplication()

/** Logs alice in and downloads the server's pages with ResourceLoading.loading, as login does. */
internal fun installPages(server: TestServer): LoginActivity {
    server.use().login("alice")
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    var result: Pair<Boolean, String?>? = null
    // loading reports through its callback; the test waits up to ten seconds for it and expects
    // success with no message.
    ResourceLoading.loading(login) { ok, msg -> result = ok to msg }
    waitFor(10000, "pages") { result != null }
    assertEquals(true to null, result)
    return login
}

/** Opens a route the way the app does and builds the started MiniAppActivity. */
internal fun openPage(route: String): ActivityController<MiniAppActivity> {
    AppRoutes.route(route, -1, null)
    // The started intent is taken from the application's shadow and must name MiniAppActivity
    // before it is built and set up.
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(MiniAppActivity::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(MiniAppActivity::class.java, intent).setup()
}

/** Writes a page into its folder as ResourceLoading saves it: page.json, layout.json, main.js and more files. */
internal fun writePage(id: String, script: String, layout: String, pageExtra: String = "", vararg files: Pair<String, String>) {
    // getExternalFilesDir creates the app/<id> folder when needed, and the !! fails the test if
    // external storage is unavailable.
    val dir = app.getExternalFilesDir("app/$id")!!
    // pageExtra is spliced in right after onLoad, so any keys it adds must begin with a comma; the
    // empty default adds none.
    File(dir, "page.json").writeText("""{"title":"T","layout":"layout.json","onLoad":"main.js"$pageExtra}""")
    File(dir, "layout.json").writeText(layout)
    File(dir, "main.js").writeText(script)
    files.forEach { (name, text) -> File(dir, name).writeText(text) }
}

/**
 * Looks a view up by its id in the page's layout JSON, through the inflated layout's view manager
 * rather than Android resource ids.
 */
internal fun <T : View> MiniAppActivity.view(id: String): T = inflatedContentView.viewManager!!.findViewById<T>(id)
/**
 * Runs the script on the page's runtime and returns the value of its last expression as the
 * runtime converts it.
 */
internal fun MiniAppActivity.js(script: String): Any? = runtime.executeScript(script)

/** What the page's script collected in its `out` array. */
internal fun out(page: MiniAppActivity) = page.js("out.join('|')") as String
/** Script handles that [block] leaves open in the page's runtime. */
internal fun MiniAppActivity.openHandles(block: () -> Unit): Int {
    // The counter rises for each created handle and falls for each disposed one, so the result is
    // the handles left undisposed by block. The handler is removed even when block throws.
    var open = 0
    val counter = object : ReferenceHandler {
        override fun v8HandleCreated(value: V8Value) { open++ }
        override fun v8HandleDisposed(value: V8Value) { open-- }
    }
    runtime.addReferenceHandler(counter)
    try { block() } finally { runtime.removeReferenceHandler(counter) }
    return open
}

/**
 * Fills a new MenuBuilder through the page's onCreateOptionsMenu and performs its first item, as
 * tapping it would.
 */
internal fun MiniAppActivity.clickMenu() = MenuBuilder(this).let { onCreateOptionsMenu(it); it.performItemAction(it.getItem(0), 0) }

@RunWith(RobolectricTestRunner::class)
class MiniAppPageTest {
    /**
     * A new server with its own data copy per test instance, so a test may change files under
     * server.data.
     */
    private val server = TestServer()

    @Before fun setUp() = freshProcess()
    @After fun tearDown() = server.stop()

    @Test
    fun samplePagesOpenWithTitleLayoutStylesScriptAndMenu() {
        installPages(server)
        val home = openPage("mini-app://net.selravex.t3/home").get()
        assertEquals("首页", home.supportActionBar?.title)
        // home.js reads $currentUser as an object
        assertEquals("你好，alice（东方仓储）", home.view<TextView>("welcome").text.toString())
        val tile = home.view<TextView>("tileCounter")
        assertTrue(tile.parent is FlexboxLayout)
        // the "tile" style of styles.json: 150dp wide, white text; the tile's own background stays
        assertEquals((150 * app.resources.displayMetrics.density).toInt(), tile.layoutParams.width)
        assertEquals(Color.WHITE, tile.currentTextColor)
        home.clickMenu()
        assertEquals("net.selravex.t3.ui.AppSettingActivity", shadowOf(app).nextStartedActivity.component?.className)

        // $data carries the query parameters; counter has no styles.json
        val counter = openPage("mini-app://net.selravex.t3/counter?input=bob").get()
        assertEquals("计数器：bob", counter.supportActionBar?.title)
        assertEquals("输入：bob", counter.view<TextView>("input").text.toString())
        val list = openPage("mini-app://net.selravex.t3/simplelist").get()
        // The list fills only when its goods request is answered, so the test waits until it has
        // more than one child.
        waitFor(5000, "goods rows") { list.view<RecyclerView>("goodsList").childCount > 1 }
    }

    @Test
    fun pageGlobalsUnknownTypesAndMissingStyles() {
        // The script joins $pageId, $data.a and $currentUser into the title, so the title shows
        // each global's value.
        writePage("t8", "activity.setTitle(\$pageId + ':' + \$data.a + ':' + \$currentUser);",
            """{"type":"LinearLayout","children":[{"type":"TextView","id":"styled","style":"big","textSize":"20px"},
              {"type":"FlexboxLayout","id":"flex"},{"type":"SimpleRecyclerView","id":"rv"},
              {"type":"SuperTableView","id":"table"},{"type":"NoSuchView","id":"odd"}]}""")
        val page = openPage("mini-app://net.selravex.t3/t8?a=1").get()
        // no user logged in: $currentUser is null
        assertEquals("t8:1:null", page.supportActionBar?.title)
        // A textSize given in px is applied as 20 raw pixels, and the style named big, which no
        // styles.json defines, changes nothing.
        assertEquals(20f, page.view<TextView>("styled").textSize)
        assertTrue(page.view<View>("flex") is FlexboxLayout)
        assertTrue(page.view<View>("rv") is SimpleRecyclerView)
        assertTrue(page.view<View>("table") is SuperTableView)
        val odd = page.view<TextView>("odd")
        // An unknown type becomes a TextView showing this message in red, and the rest of the page
        // still loads.
        assertEquals("view of NoSuchView not implement. ", odd.text.toString())
        assertEquals(Color.RED, odd.currentTextColor)
    }

    @Test
    fun emptyPageIdClosesAndMissingPageSendsToLogin() {
        // An empty page id finishes the page at once and shows a toast.
        val empty = openPage("mini-app://net.selravex.t3/").get()
        assertTrue(empty.isFinishing)
        assertEquals("pageId 为空", ShadowToast.getTextOfLatestToast())

        // The user is logged in, but nopage has no files: the page finishes, the saved login user
        // is cleared, and LoginActivity is started.
        server.use().login("alice")
        val missing = openPage("mini-app://net.selravex.t3/nopage").get()
        assertTrue(missing.isFinishing)
        assertNull(LocalStorage.getLoginUser())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("加载页面配置失败(可能是配置文件不存在)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newerResourceBuildOffersUpdateThatReloadsAndRestarts() {
        installPages(server)
        // lastCheckedManifestBuildVersion is a private static field, read by reflection to see
        // which build the last check recorded.
        val checked = ResourceLoading::class.java.getDeclaredField("lastCheckedManifestBuildVersion").apply { isAccessible = true }
        openPage("mini-app://net.selravex.t3/counter")
        // Opening a page starts a background build check, which records build 1; that equals the
        // installed build, so no dialog may appear.
        waitFor(5000, "build check") { checked.getLong(null) == 1L }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())

        // a new process, and the server has a newer build
        freshProcess()
        // Writing 2 into apps/build.txt gives the server a newer build than the installed one.
        server.data.resolve("apps/build.txt").toFile().writeText("2")
        openPage("mini-app://net.selravex.t3/counter")
        waitFor(5000, "update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("资源更新", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Accepting the dialog downloads the new resources and then asks ProcessPhoenix to restart
        // the app.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(10000, "rebirth") { shadowOf(app).peekNextStartedActivity() != null }
        // the restart is asked for; Robolectric must not run ProcessPhoenix's own activity
        assertEquals(PhoenixActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The saved manifest now carries build 2, so the reload was finished before the restart
        // was started.
        assertTrue(LocalStorage.getLastManifest()!!.contains("\"build\":\"2\""))
    }

    @Test
    fun fileThatCannotBeDownloadedFailsTheLoad() {
        // a folder in a page's resources is listed but can't be fetched
        server.data.resolve("apps/counter/img").toFile().mkdir()
        server.use().login("alice")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var result: Pair<Boolean, String?>? = null
        ResourceLoading.loading(login) { ok, msg -> result = ok to msg }
        waitFor(10000, "load") { result != null }
        // One file that cannot be fetched fails the whole load with this message, and no manifest
        // is saved.
        assertEquals(false to "下载页面资源失败", result)
        assertNull(LocalStorage.getLastManifest())
    }

    @Test
    fun hardwareScannerBroadcastReachesPageScript() {
        installPages(server)
        val jianhuo = openPage("mini-app://net.selravex.t3/jianhuo")
        // The page registers its scanner receiver after it opens; the test waits until OsApp holds
        // that receiver.
        waitFor(5000, "scanner receiver") { OsApp.scannerReceiver != null }
        fun scanners() = shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is ScannerBroadcastReceiver }
        assertTrue(scanners().single().intentFilter.hasAction("net.selravex.t3.demo.SCAN"))
        // The barcode travels in the barcode extra; the page script then fills the code field and
        // fetches the goods shown in result.
        app.sendBroadcast(Intent("net.selravex.t3.demo.SCAN").putExtra("barcode", "6901234567892"))
        val page = jianhuo.get()
        waitFor(5000, "goods") { page.view<TextView>("result").text.startsWith("商品：矿泉水 550ml") }
        assertEquals("6901234567892", page.view<TextView>("code").text.toString())
        // Pausing the page unregisters its receiver, so no ScannerBroadcastReceiver stays
        // registered.
        jianhuo.pause()
        assertTrue(scanners().isEmpty())
    }
}
