/*
 * Hosts one configured mini-app page. It reads a page id and origin route from the intent, loads
 * the page config, inflates a Proteus layout from JSON, starts a V8 runtime with its bridges,
 * exposes page data as script globals and runs the page's onLoad script. onCreate runs these steps
 * in order because each uses state set by the step before it, and it finishes the activity when no
 * config was loaded. Proteus events go to the V8 context, and scanner broadcasts arrive through
 * EventBus and go to a callback that page code can set. Menu clicks and activity results reach
 * listeners stored in public fields.
 */
package net.selravex.t3.mapp

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.utils.MemoryManager
import com.flipkart.android.proteus.LayoutManager
import com.flipkart.android.proteus.ProteusContext
import com.flipkart.android.proteus.ProteusLayoutInflater
import com.flipkart.android.proteus.ProteusView
import com.flipkart.android.proteus.StyleManager
import com.flipkart.android.proteus.Styles
import com.flipkart.android.proteus.value.Layout
import com.flipkart.android.proteus.value.ObjectValue
import com.flipkart.android.proteus.value.Value
import com.flipkart.android.proteus.view.ProteusTextView
import com.google.common.io.Closer
import com.instabug.apm.APM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selravex.exceptions.ExceptionHandler
import net.selravex.t3.AppRoutes
import net.selravex.t3.app.OsApp
import net.selravex.t3.app.ScannerInputEvent
import net.selravex.t3.beans.MiniAppManifestBean
import net.selravex.t3.databinding.ActivityMiniAppBinding
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.proteus.SimpleProteusPageConfig
import net.selravex.t3.proteus.loadLayoutJsonContent
import net.selravex.t3.proteus.loadScriptsContent
import net.selravex.t3.proteus.loadSimpleProteusPageConfig
import net.selravex.t3.proteus.loadStyleJsonContent
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.AppVersionChecker
import net.selravex.t3.utils.JsonUtil
import net.selravex.t3.utils.loadUrl
import net.selravex.toasts.showWarning
import okhttp3.internal.closeQuietly
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

const val TAG = "MiniAppActivity"

class MiniAppActivity : AppCompatActivity(), ProteusLayoutInflater.Callback {

    private lateinit var miniAppBinding: ActivityMiniAppBinding

    private lateinit var originRouter: String
    private lateinit var layoutInflater: ProteusLayoutInflater
    /**
     * Set in prepareRender, the step that also creates the runtime; onDestroy checks it before
     * releasing V8 resources.
     */
    lateinit var localObjRefManager: LocalObjRefManager
    lateinit var pageId: String

    lateinit var pageConfig: SimpleProteusPageConfig

    lateinit var inflatedContentView: ProteusView

    private lateinit var contentLayout: Layout
    lateinit var runtime: V8

    /**
     * Tracks V8 handles created on the runtime after it, so they can be released together in
     * onDestroy.
     */
    private var v8MemoryManager: MemoryManager? = null
    private lateinit var v8Context: V8Context
    private lateinit var v8Bridge: V8Bridge

    var mainScope: CoroutineScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkVersion()
        initParams()
        // The trace spans setup through onLoad; it may be null, hence the safe call on end.
        val trace = APM.startExecutionTrace("Hybrid-$pageId")
        setupViews()
        loadConfig()
        // loadConfig returns without setting pageConfig when the page id is empty or loading
        // throws; stopping here keeps later steps from reading the unset lateinit field.
        if (!::pageConfig.isInitialized) {
            finish()
            return
        }
        prepareRender()
        render()
        injectPageData()
        onLoaded()
        trace?.end()
        // Registered last, so scanner events arrive only once the page and runtime are ready.
        EventBus.getDefault().register(this)
    }

    private fun checkVersion() {
        AppVersionChecker.check(this)
        ResourceLoading.checkVersion(this)
    }

    private fun initParams() {
        // Missing extras become empty strings; an empty page id is rejected in loadConfig.
        pageId = intent.getStringExtra("t3.page.id") ?: ""
        originRouter = intent.getStringExtra("t3.page.origin") ?: ""
    }

    private fun setupViews() {
        miniAppBinding = ActivityMiniAppBinding.inflate(LayoutInflater.from(this))
        setContentView(miniAppBinding.root)
        // Views come before loadConfig because it sets the action bar title and back icon.
        setSupportActionBar(miniAppBinding.topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun loadConfig() {

        if (pageId.isEmpty()) {
            showWarning(this, "pageId 为空")
            LogUtil.e(TAG, "pageId 为空")
            finish()
            return
        }
        try {
            val rsp = loadSimpleProteusPageConfig(this, pageId)
            supportActionBar?.title = rsp.title
            supportActionBar?.setDisplayHomeAsUpEnabled(!rsp.noBackIcon)
            // Assigned last, so the field stays uninitialized if loading throws.
            this.pageConfig = rsp
        } catch (e: Exception) {
            ExceptionHandler.handleException("loadConfig", e)
            showWarning(this, "加载页面配置失败(可能是配置文件不存在)")
            // On failure the stored login user is cleared and the app routes to login; onCreate
            // then finishes this activity because pageConfig is still unset.
            LocalStorage.clearLoginUser()
            AppRoutes.toLogin()
            return
        }

    }

    /**
     * Treats the target view as an ImageView and ignores the third argument.
     */
    private val loader = ProteusLayoutInflater.ImageLoader { view, url, _ ->
        (view as ImageView).loadUrl(url)
    }

    private fun prepareRender() {
        localObjRefManager = LocalObjRefManager();

        // The config names the main layout file; it is parsed with the shared Gson into the Layout
        // that render inflates.
        val layoutJson = loadLayoutJsonContent(pageId, pageConfig.layout)

        contentLayout =
            OsApp.simpleProteusManager.gson.fromJson(layoutJson, Layout::class.java)

        // Layout管理器空实现
        layoutInflater = OsApp.simpleProteusManager.proteus
            .createContextBuilder(this)
            .setLayoutManager(object : LayoutManager() {
                override fun getLayouts(): Map<String, Layout> {
                    // A new empty map on each call, so no named layouts are supplied through this
                    // manager.
                    return mutableMapOf();
                }

            })
            .setCallback(this)
            .setStyleManager(object : StyleManager() {
                override fun getStyles(): Styles {
                    // Styles are read on each call; a missing or unparsable style file is logged
                    // and yields empty Styles, and inflation continues.
                    return try {
                        val styleJson = loadStyleJsonContent(pageId)
                        OsApp.simpleProteusManager.gson.fromJson(styleJson, Styles::class.java)
                    } catch (e: java.lang.Exception) {
                        LogUtil.w(TAG, "No default style", e)
                        Styles()
                    }
                }
            })
            .setImageLoader(loader)
            .build()
            .inflater

        // The bridge needs the runtime to register its handlers, and the memory manager is created
        // right after the runtime so it covers the handles made later.
        runtime = V8.createV8Runtime()
        v8MemoryManager = MemoryManager(runtime)
        v8Context = V8Context()
        v8Bridge = V8Bridge(this, runtime)
        v8Bridge.registerBridges()
    }

    private fun render() {
        // Inflates with an empty data object into the content root at index 0, then attaches the
        // resulting view.
        inflatedContentView =
            layoutInflater.inflate(contentLayout,
                ObjectValue(),
                miniAppBinding.flyContentRoot,
                0
            )
        miniAppBinding.flyContentRoot.addView(this.inflatedContentView.asView)
    }

    private fun injectPageData() {
        val originUri = Uri.parse(originRouter)
        val data = V8Object(runtime)
        // Each query parameter becomes a string property on $data, taking the first value per
        // name; an origin ending in ?id=7&mode=edit gives $data.id "7" and $data.mode "edit".
        originUri.queryParameterNames.forEach {
            data.add(it, originUri.getQueryParameter(it))
        }
        runtime.add("\$data", data)
        runtime.add("\$pageId", pageId)
        // Closing releases only this Java handle; the global $data added above keeps the object in
        // the runtime.
        data.closeQuietly()

        // The user is serialized on the Java side and parsed by the runtime's own JSON.parse, so
        // $currentUser is a plain script object. The Closer releases the JSON, argument and result
        // handles together.
        val userStr = JsonUtil.toJson(LocalStorage.getLoginUser())
        val closer = Closer.create()
        val json = closer.register(runtime.getObject("JSON"))
        val args = V8Array(runtime)
        args.push(userStr)
        val currentUser = closer.register(json.executeObjectFunction("parse", closer.register(args)))

        runtime.add("\$currentUser", currentUser)
        closer.closeQuietly()
    }

    private fun onLoaded() {
        // onLoad names a script file; its errors are shown and reported but do not stop the page.
        if (pageConfig.onLoad != null) {
            val js = loadScriptsContent(pageId, pageConfig.onLoad!!)

            try {
                runtime.executeScript(js)
            } catch (e: Exception) {
                showWarning(this, e.toString())
                ExceptionHandler.handleException("onLoadJs", e)
            }

        }
        inflatedContentView.viewManager.dataContext.data
    }

    /**
     * 加载布局
     */
    fun loadLayout(layoutName: String): Layout {
        // Loads another named layout of the current page the same way prepareRender loads the main
        // one; pageId must already be set.
        val json = loadLayoutJsonContent(pageId, layoutName);
        return OsApp.simpleProteusManager.gson.fromJson(json, Layout::class.java)
    }

    override fun onDestroy() {
        // Logs are flushed first. Tracked objects are released first, then the memory manager's
        // handles, then the runtime, which must outlive the handles created on it.
        LogUtil.sync()
        if (::localObjRefManager.isInitialized) {
            localObjRefManager.release()
            v8MemoryManager?.release()
            runtime.release(false)
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * Runs on the main thread; the event is dropped when no scannerInputCallback is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScannerInput(scannerInputEvent: ScannerInputEvent) {
        scannerInputCallback?.onScannerInput(scannerInputEvent.data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The top-left home arrow acts as a back press; the superclass call still runs for every
        // item.
        when (item.itemId) {
            // 左上角返回按钮事件
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onUnknownViewType(
        context: ProteusContext,
        type: String,
        layout: Layout,
        data: ObjectValue,
        index: Int,
    ): ProteusView {
        // An unknown view type is not fatal: it renders as a 200x200 red text naming the type.
        val textView = ProteusTextView(this)
        textView.text = "view of $type not implement. ";
        textView.layoutParams = ViewGroup.LayoutParams(200, 200)
        textView.textSize = 30.0f
        textView.setTextColor(Color.RED)
        return textView
    }

    override fun onEvent(event: String, value: Value, view: ProteusView?) {
        // Every Proteus event is passed unchanged to the V8 context.
        v8Context.onEvent(event, value, view)
    }

    override fun onResume() {
        super.onResume()
        // Registration is attempted on each resume and undone in onPause.
        tryRegisterScannerBroadcastReceiver()
    }

    private fun tryRegisterScannerBroadcastReceiver() {
        val scope = OsApp.applicationScope
        // The manifest is read and parsed on IO in the application scope. Both scanner keys must
        // be in extraConfig, or only a warning is logged. Registration returns to the UI thread
        // and is skipped if the activity is finishing or destroyed by then.
        scope.launch(Dispatchers.IO) {
            val manifestJson = LocalStorage.getLastManifest() ?: return@launch
            val manifest: MiniAppManifestBean = JsonUtil.from(manifestJson, MiniAppManifestBean::class.java)
                ?: return@launch
            val actionKey =
                manifest.extraConfig?.find {
                    it.key == "broadcast_scanner_action"
                }
            val dataKey =
                manifest.extraConfig?.find {
                    it.key == "broadcast_scanner_data"
                }
            if (actionKey == null || dataKey == null) {
                LogUtil.w(
                    TAG,
                    "manifest extraConfig not register scanner broadcast receiver"
                )
                return@launch
            }
            runOnUiThread {
                if (isFinishing || isDestroyed) {
                    return@runOnUiThread
                }
                OsApp.osApp.registerScannerReceiver(
                    actionKey.value,
                    dataKey.value
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes the registration attempted in onResume.
        OsApp.osApp.unregisterScannerReceiver()
    }

    /**
     * Set by page code; a click on the configured menu item calls it with a null view.
     */
    var onMenuClickedListener: View.OnClickListener? = null

    /**
     * Holds one pending request code with its callback.
     */
    var currentRouteActivityResultCallback:
            Pair<Int, RouteActivityResultCallback>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callback = currentRouteActivityResultCallback
        // The callback runs only when the request code matches.
        if (callback != null && callback.first == requestCode) {
            callback.second.onActivityResult(resultCode, data)
        }
        // Cleared after any result, even one for another request code, so a stale callback never
        // fires later.
        currentRouteActivityResultCallback = null
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Menu creation can happen when no config was loaded; the check avoids reading the unset
        // field.
        if (::pageConfig.isInitialized) {
            addMenu(menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun addMenu(menu: Menu?) {
        // Only the single configured item is added. It is always shown in the action bar, and a
        // click calls onMenuClickedListener and reports the click handled.
        val menuItem = pageConfig.menu
        if (menuItem != null && menu != null) {
            menu.add(menuItem.title)?.let {
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                it.setOnMenuItemClickListener {
                    onMenuClickedListener?.onClick(null)
                    return@setOnMenuItemClickListener true;
                }
            }
        }

    }

    /**
     * Implemented by page code that starts an activity and sets currentRouteActivityResultCallback
     * with its request code.
     */
    interface RouteActivityResultCallback {
        fun onActivityResult(
            resultCode: Int,
            data: Intent?,
        )
    }

    var scannerInputCallback: ScannerInputCallback? = null

    /**
     * Receives the data string of each scanner event while this page is registered on EventBus.
     */
    interface ScannerInputCallback {
        fun onScannerInput(data: String)
    }

}
