/*
 * Settings screen that shows the user's enterprise and name, the app and resource versions and the
 * current server, and links to feedback, password reset, server config and developer settings.
 * Developer settings stay hidden until developer mode is stored as on, and five quick taps on the
 * version item turn it on through appHandler. onResume refreshes the server label and that
 * visibility, so changes made on other screens show when the user comes back.
 */
package net.selravex.t3.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter

import net.selravex.t3.AppRoutes
import net.selravex.t3.R
import net.selravex.t3.beans.MiniAppManifestBean
import net.selravex.t3.mapp.ResourceLoading
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.JsonUtil
import net.selravex.t3.widgets.SettingItemView
import net.selravex.toasts.showInfo
import net.selravex.toasts.showWarning

class AppSettingActivity : AppBaseActivity() {

    /**
     * Tap state, read and written only by appHandler on the main looper.
     */
    private var currentVersionClickedCount: Int = 0
    private var lastVersionClickedTime: Long = 0
    private val devSettingCountLimit: Int = 5
    private val minVersionClickedInterval: Long = 300

    /**
     * Counts rapid taps on the version item. A tap within 300 ms of the previous one adds to the
     * count, and a slower tap starts it again at 1. Taps at 0, 200, 400, 600 and 800 ms reach counts
     * 1 to 5, which enables developer mode.
     */
    private val appHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == msgVersionClicked) {
                if (System.currentTimeMillis() - lastVersionClickedTime < minVersionClickedInterval) {
                    ++currentVersionClickedCount
                    // A hint toast at the third quick tap; the count keeps growing toward the
                    // limit.
                    if (currentVersionClickedCount == 3) {
                        showInfo(this@AppSettingActivity, "继续努力！")
                    }
                    if (currentVersionClickedCount >= devSettingCountLimit) {
                        LocalStorage.saveDeveloperMode(true)
                        // Reset so a new run of taps starts from zero; initSettings then shows the
                        // developer settings entry.
                        currentVersionClickedCount = 0
                        showInfo(this@AppSettingActivity, "开发者模式已开启")
                        initSettings()
                    }
                } else {
                    currentVersionClickedCount = 1
                }
                // Updated on every tap, so the interval is measured from the previous tap, not
                // from the first tap of the run.
                lastVersionClickedTime = System.currentTimeMillis()
            }
        }
    }
    private val msgVersionClicked: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_setting)

        setupTitle()
        setupViews()
    }

    private fun setupViews() {
        rootBinding.flyContentRoot.findViewById<View>(R.id.sivFeedback)
            .setOnClickListener {
                AppRoutes.toFeedback()
            }

        val sivVersion = rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivVersion)
        sivVersion.setContent("1.0.0(184)")
        // The tap listener is attached only if developer mode is off at creation; once attached it
        // stays until the activity is recreated.
        if (!LocalStorage.isDeveloperModeOpen()) {
            sivVersion.setOnClickListener {
                appHandler.sendEmptyMessage(msgVersionClicked)
            }
        }

        // Each line re-reads and parses the stored login user; with none stored both items get
        // null content.
        rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivEnterpriseName)
            .setContent(LocalStorage.getLoginUser()?.enterpriseName)
        rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivUserName)
            .setContent(LocalStorage.getLoginUser()?.userName)
        setupResVersionView()
        setupDebugServerView()
        rootBinding.flyContentRoot.findViewById<View>(R.id.sivResetPassword)
            .setOnClickListener { AppRoutes.toResetPassword() }
        rootBinding.flyContentRoot.findViewById<View>(R.id.sivDevSettings)
            .setOnClickListener { AppRoutes.toDeveloperSettings() }
    }

    private fun setupResVersionView() {
        val resVersionSiv = rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivResVersion)
        val manifest: String? = LocalStorage.getLastManifest()
        // With no stored manifest, or one that does not parse, the item keeps its layout content.
        if (manifest != null) {
            val bean: MiniAppManifestBean? = JsonUtil.from(manifest,
                MiniAppManifestBean::class.java)
            if (bean != null) {
                resVersionSiv.setContent(
                    "${
                        if (!TextUtils.isEmpty(bean.version) && bean.version != "")
                            bean.version else "1.0.0"
                    }(${bean.build})")
            }
        }
        resVersionSiv.setOnClickListener {
            // The result comes back through the callback; on failure the message is shown as a
            // warning.
            ResourceLoading.loading(this) { success, message ->
                if (success) {
                    showInfo(this, "资源更新成功, 请退出应用重新启动")
                } else {
                    showWarning(this, message!!)
                }
            }
        }
    }

    private fun setupDebugServerView() {
        val debugSiv = rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivChangeHost)
        // Shows the stored server config's label, or null content when no config is stored.
        debugSiv.setContent(LocalStorage.getServerConfig()?.label)
        debugSiv.setOnClickListener {
            ARouter.getInstance().build("/page/serverConfig").navigation()
        }
    }

    override fun onDebugServerChanged() {
        // Unlike setupDebugServerView, this shows the resource host from LocalStorage rather than
        // the server config label.
        rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivChangeHost)
            .setContent(LocalStorage.getResHost() ?: "未设置测试服务器")
    }

    private fun setupTitle() {
        supportActionBar?.setTitle("设置")
    }

    /**
     * Clears the stored login user, which also makes hybrid data unreachable, then routes to the
     * login page with FLAG_ACTIVITY_CLEAR_TASK.
     */
    fun logout(view: View) {
        LocalStorage.clearLoginUser()
        ARouter.getInstance().build("/page/login")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
    }

    override fun onResume() {
        super.onResume()
        setupDebugServerView()
        initSettings()
    }

    /**
     * Called from onResume and when quick taps enable developer mode.
     */
    private fun initSettings() {
        rootBinding.flyContentRoot.findViewById<View>(R.id.sivDevSettings).visibility =
            if (LocalStorage.isDeveloperModeOpen()) View.VISIBLE else View.GONE
    }
}
