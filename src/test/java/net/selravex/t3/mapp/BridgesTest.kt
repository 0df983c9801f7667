/*
 * Exercises the JavaScript bridges a mini-app page is given: console, Storage, Sounds, Toast,
 * Route, Http, activity with its dialogs, and scanning. Each test writes a page with writePage,
 * opens it through openPage, and drives it by running script with js. It reads results back from
 * the script's out array through out. The @Before hook calls freshProcess, because Robolectric
 * keeps the app's statics across tests. Tests that need a logged-in user or HTTP answers start a
 * TestServer and stop it afterwards.
 */
package net.selravex.t3.mapp

import net.selravex.t3.freshProcess
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import net.selravex.t3.R
import net.selravex.t3.TestServer
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.ui.QrScanActivity
import net.selravex.t3.utils.Sounds
import net.selravex.t3.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import android.media.SoundPool
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * A minimal layout, a LinearLayout with one TextView, for pages whose test only needs the script
 * to run.
 */
private const val TEXT = """{"type":"LinearLayout","children":[{"type":"TextView","id":"t"}]}"""

@RunWith(RobolectricTestRunner::class)
class BridgesTest {
    @Before fun setUp() = freshProcess()

    @Test
    fun consoleStorageSoundsAndToastPerUser() {
        val server = TestServer().use()
        // The server is needed only for the login and is stopped at once; the saved login user is
        // what later selects the Storage data the page sees.
        val alice = server.login("alice")
        server.stop()
        writePage("store", """
            console.log('hello', 1, null); console.warn('careful');
            Storage.save('a', '1'); Storage.save('b', '2'); Storage.remove('b');
            var out = [Storage.read('a'), Storage.read('b')];
            Sounds.play('success'); Toast.showInfo('info'); Toast.showWarning('warn');
            function clearAll() { Storage.clear(); out.push(String(Storage.read('c'))); }""", TEXT)
        val page = openPage("mini-app://net.selravex.t3/store").get()
        // The read of the removed key b gives a value that Array.join turns into an empty string,
        // so the load leaves 1 followed by an empty slot.
        assertEquals("1|", out(page))
        assertTrue(ShadowToast.showedToast("info") && ShadowToast.showedToast("warn"))
        // Sounds keeps its SoundPool in a private field, read by reflection so the pool's shadow
        // can report what was played.
        val pool = Sounds::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(Sounds) as SoundPool
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.success))
        LogUtil.sync()
        val logs = LogUtil.logFiles(app).joinToString { it.readText() }
        // Console calls are logged under the tag Console with their arguments joined by spaces,
        // and null is written as null.
        assertTrue(logs, logs.contains("[Console] hello 1 null") && logs.contains("[Console] careful"))
        // another user sees none of alice's data, and clearing his own leaves hers
        LocalStorage.saveLoginUser(alice.copy(userId = "u9"))
        page.js("out.push(String(Storage.read('a'))); Storage.save('c', '3'); out.push(Storage.read('c')); clearAll()")
        // Trace: 1 and the empty slot come from the load. Then null for a, which the other user
        // lacks, 3 for c, and null because clearAll reads c again after clearing.
        assertEquals("1||null|3|null", out(page))
        LocalStorage.saveLoginUser(alice)
        // Back as the first user, key a is still there, so clear touched only the second user's
        // data.
        assertEquals("1", page.js("Storage.read('a')"))
    }

    @Test
    fun routeResultReachesCallbackAndRoute0Opens() {
        // Route.route starts the callee for a result and keeps the callback until that result
        // arrives.
        writePage("caller", """var out = [];
            Route.route('mini-app://net.selravex.t3/callee', {n: 5}, function (code, value) { out.push(code + ':' + value); });""", TEXT)
        // The callee answers as soon as it loads, with OK and $data.n followed by an exclamation
        // mark.
        writePage("callee", "activity.setResult(ACTIVITY_RESULT_OK, \$data.n + '!'); activity.finish();", TEXT)
        val caller = openPage("mini-app://net.selravex.t3/caller").get()
        val started = shadowOf(caller).nextStartedActivityForResult
        // Route.route starts mini-app pages for a result with request code 624.
        assertEquals(624, started.requestCode)
        val callee = Robolectric.buildActivity(MiniAppActivity::class.java, started.intent).setup().get()
        assertTrue(callee.isFinishing)
        // The callee's recorded result code and intent are handed to the caller by hand through
        // its shadow.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
        // ACTIVITY_RESULT_OK equals Activity.RESULT_OK, which is -1, and the value is 5 plus an
        // exclamation mark, giving -1:5!.
        assertEquals("-1:5!", out(caller))
        caller.js("Route.route0('t3://net.selravex.t3/page/setting')")
        assertEquals("net.selravex.t3.ui.AppSettingActivity", shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun httpApiResultsFailureAndLoading() {
        val server = TestServer().use()
        // The page's API calls are made as the user logged in to this server.
        server.login("alice")
        try {
            writePage("http", """var out = [];
                function call(api, params) {
                  Http.api({api: api, params: params, showLoading: true,
                    onSuccess: function (d) { out.push(api + '=' + (typeof d == 'object' ? JSON.stringify(d) : d)); },
                    onFailed: function (e) { out.push(api + '!' + e.code + ':' + e.msg); }});
                }""", TEXT)
            val page = openPage("mini-app://net.selravex.t3/http").get()
            val content = page.findViewById<android.view.ViewGroup>(android.R.id.content)
            // With showLoading, the overlay is added as soon as the call starts and removed when
            // the answer arrives, so it is checked before and after waiting.
            page.js("call('/goods/list', {})")
            assertNotNull(content.findViewWithTag("com.niu.box.loading.overlay"))
            waitFor(5000, "list") { out(page).isNotEmpty() }
            assertNull(content.findViewWithTag("com.niu.box.loading.overlay"))
            assertTrue(out(page), out(page).startsWith("/goods/list=[{\"code\":\"6901234567892\",\"name\":\"矿泉水 550ml\""))
            // a request leaves no script handle open once answered
            assertEquals(0, page.openHandles {
                page.js("out = []; call('/goods/count', {})")
                waitFor(5000, "count") { out(page).isNotEmpty() }
            })
            assertEquals("/goods/count=3", out(page))
            page.js("out = []; call('/goods/query', {code: '6905555000014'})")
            waitFor(5000, "query") { out(page).isNotEmpty() }
            assertTrue(out(page), out(page).startsWith("/goods/query={\""))
            assertTrue(out(page), out(page).contains("\"name\":\"纸巾 3层\""))
            page.js("out = []; call('/goods/query', {code: '0'})")
            waitFor(5000, "failure") { out(page).isNotEmpty() }
            // A failing API reaches onFailed with the server's code and message, joined as
            // api!code:msg.
            assertEquals("/goods/query!-1005:未找到商品：0", out(page))
            // hybrid APIs whose data is a plain string, or holds a null
            val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { ex ->
                    val data = if (ex.requestURI.path.endsWith("/in")) "\"已入库\"" else """{"rows":[1,null]}"""
                    val body = """{"code":0,"msg":"","data":$data}""".toByteArray()
                    ex.sendResponseHeaders(200, body.size.toLong())
                    ex.responseBody.use { it.write(body) }
                }
                start()
            }
            // Only apiUrl changes in the saved config, so the next calls go to the second server
            // while the login stays.
            LocalStorage.saveServerConfig(LocalStorage.getServerConfig()!!.copy(apiUrl = "http://127.0.0.1:${plain.address.port}/api"))
            page.js("out = []; call('/goods/in', {})")
            waitFor(5000, "string") { out(page).isNotEmpty() }
            assertEquals("/goods/in=已入库", out(page))
            page.js("out = []; call('/goods/rows', {})")
            waitFor(5000, "null") { out(page).isNotEmpty() }
            // The second server is stopped only after its answer has reached the script.
            plain.stop(0)
            // The null inside rows survives into the JSON string passed to onSuccess.
            assertEquals("/goods/rows={\"rows\":[1,null]}", out(page))
        } finally {
            server.stop()
        }
    }

    @Test
    fun activityInfoLibsAndSyncedLists() {
        // Forty empty rows, each 40dp tall, make both lists much longer than their 200dp height,
        // so they can scroll.
        val rows = (1..40).joinToString(",") { "{}" }
        writePage("act", """activity.setTitle('X');
            var out = [activity.getTitle(), activity.isTaskRoot(), activity.getPackageName(),
                       activity.findViewById('nope') === undefined, ACTIVITY_RESULT_OK];
            activity.loadLib('lib.js'); out.push(fromLib);
            activity.loadLib('missing.js');
            activity.findViewById('a').setSimpleItemData([$rows]); activity.findViewById('b').setSimpleItemData([$rows]);
            activity.syncRecyclerViews(['a', 'b', 'nope']);""",
            """{"type":"LinearLayout","children":[
              {"type":"SimpleRecyclerView","id":"a","simpleItemLayout":"row.json","layout_height":"200dp"},
              {"type":"SimpleRecyclerView","id":"b","simpleItemLayout":"row.json","layout_height":"200dp"}]}""",
            "", "lib.js" to "var fromLib = 'lib';", "row.json" to """{"type":"TextView","text":"r","layout_height":"40dp"}""")
        val page = openPage("mini-app://net.selravex.t3/act").get()
        // Trace: title X, isTaskRoot true, the package name, undefined for an unknown id, -1 for
        // ACTIVITY_RESULT_OK, and then fromLib as defined by lib.js.
        assertEquals("X|true|net.selravex.t3|true|-1|lib", out(page))
        // A missing lib does not stop the script, which went on to the lines after it; the failure
        // is shown as a toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Load lib missing.js failed"))
        val a = page.view<RecyclerView>("a")
        val b = page.view<RecyclerView>("b")
        // syncRecyclerViews links a and b and skips the unknown id, so scrolling a by 300 moves b
        // to the same offset.
        a.scrollBy(0, 300)
        assertEquals(300, b.computeVerticalScrollOffset())
        page.js("activity.finish()")
        assertTrue(page.isFinishing)
    }

    @Test
    fun dialogsAnswerTheScript() {
        writePage("dlg", """var out = [];
            function push(s) { return function (v) { out.push(s + (v === undefined ? '' : ':' + v)); }; }
            function alert() { activity.showAlert({title: 'A', content: 'c', okText: '好', onConfirm: push('ok'), onCancel: push('cancel')}); }
            function prompt() { activity.showPrompt({title: 'P', placeholder: 'name', onConfirm: push('prompt'), onCancel: push('no')}); }
            function pick() { activity.showDataPicker({title: 'D', items: ['x', 'y', 'z'], onSelected: push('pick')}); }
            function date() { activity.showDatePicker({title: 'T', date: '2024-05-06', onConfirm: push('date'), onCancel: push('nodate')}); }""", TEXT)
        val page = openPage("mini-app://net.selravex.t3/dlg").get()
        // click presses a button on the latest dialog and then idles the main looper, so the
        // script callback has run before the next step.
        fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
        fun click(which: Int) = dialog().getButton(which).performClick().also { ShadowLooper.idleMainLooper() }
        page.js("alert()")
        assertEquals("好", dialog().getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        click(DialogInterface.BUTTON_POSITIVE)
        page.js("alert()")
        click(DialogInterface.BUTTON_NEGATIVE)
        page.js("prompt()")
        val field = dialog().findViewById<TextInputLayout>(R.id.txtPrompt)!!
        assertEquals("name", field.hint.toString())
        field.editText!!.setText("hello")
        click(DialogInterface.BUTTON_POSITIVE)
        page.js("pick()")
        // Clicking position 1 picks the second item; onSelected receives the index 1, not the item
        // text.
        dialog().listView.performItemClick(null, 1, 1)
        page.js("date()")
        // The date picker is a fragment shown on a later looper turn, so the looper is idled
        // before it is looked up by its tag.
        ShadowLooper.idleMainLooper()
        @Suppress("UNCHECKED_CAST")
        val picker = page.supportFragmentManager.findFragmentByTag("datePicker") as MaterialDatePicker<Long>
        picker.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        ShadowLooper.idleMainLooper()
        // Callbacks called without a value push only their label. So the alert's cancel adds bare
        // cancel, the prompt adds the typed text, and the date picker adds the date it was given.
        assertEquals("ok|cancel|prompt:hello|pick:1|date:2024-05-06", out(page))
    }

    @Test
    fun scanAndScan2ReturnTheScannedText() {
        writePage("scan", """var out = [];
            function scan1() { activity.scan(function (r) { out.push(r); }); }
            function scan2() { activity.scan2(function (r) { out.push(r); }, {title: 'Box', n: 2}); }""", TEXT)
        val page = openPage("mini-app://net.selravex.t3/scan").get()
        page.js("scan1()")
        // scan starts QrScanActivity for a result, and the result extra of the returned intent is
        // passed to the callback.
        val first = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(QrScanActivity::class.java.name, first.component?.className)
        shadowOf(page).receiveResult(first, Activity.RESULT_OK, Intent().putExtra("result", "abc"))
        page.js("scan2()")
        val second = shadowOf(page).nextStartedActivityForResult.intent
        // scan2 copies its options into string extras, so n arrives as the string 2.
        assertEquals("Box" to "2", second.getStringExtra("title") to second.getStringExtra("n"))
        shadowOf(page).receiveResult(second, Activity.RESULT_CANCELED, null)
        // A cancelled scan still calls the callback, with result:failed, and leaves the page open.
        assertEquals("abc|result:failed", out(page))
        assertFalse(page.isFinishing)
    }
}
