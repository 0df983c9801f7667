/*
 * Lets the user choose the server configuration the app uses: one of two presets, a custom form of
 * four fields, or a config read from a scanned QR code. The radio group drives the screen. On
 * start it is set from the stored config, each change shows or hides the form, and the save button
 * acts on whichever button is checked. The form fields are bound only when the custom button is
 * handled. A custom or scanned config is applied, kept as the last custom one, and the screen then
 * closes.
 */
package net.selravex.t3.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import net.selravex.t3.Constants
import net.selravex.t3.R
import net.selravex.t3.beans.ServerConfig
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.JsonUtil
import net.selravex.t3.utils.setServerConfig
import net.selravex.t3.utils.setServerConfigPro
import net.selravex.t3.utils.setServerConfigTest
import net.selravex.t3.widgets.SettingItemView
import net.selravex.toasts.showInfo

class ServerConfigurationActivity : AppBaseActivity() {

    private lateinit var radioGroup: RadioGroup
    /**
     * These four fields are assigned only in initForm, so reading one before the custom button has
     * been handled throws. saveServerConfig reads them only in its custom branch, which can run
     * only after initForm has.
     */
    lateinit var sivApiUrl: SettingItemView
    lateinit var sivAppKey: SettingItemView
    lateinit var sivAppSecret: SettingItemView
    lateinit var sivResUrl: SettingItemView

    // 创建一个Activity结果启动器
    private var qrScanResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The launcher is created in a field initializer, so it is registered before the
            // activity starts, as the Activity Result API requires. Any result code other than
            // RESULT_OK, including a cancelled scan, shows the scan-failed message.
            if (it.resultCode == Activity.RESULT_OK) {
                val result = it.data?.getStringExtra("result")
                // A missing "result" extra gives null, and so does JsonUtil.from returning null.
                // Both lead to the invalid-content message. A parsed config is saved as the last
                // custom one whatever configType it carries.
                val serverConfig = result?.let { json -> JsonUtil.from(json, ServerConfig::class.java) as ServerConfig? }
                if (serverConfig != null) {
                    setServerConfig(serverConfig)
                    LocalStorage.saveLastCustomServerConfig(serverConfig)
                    showInfo(this, "修改成功")
                    finish()
                } else {
                    showInfo(this, "二维码内容不正确")
                }
            } else {
                showInfo(this, "扫码失败")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_configuration)
        setAppTitle()
        initViews()
    }

    private fun setAppTitle() {
        supportActionBar?.let {
            it.title = "服务器配置"
        }
    }

    private fun initViews() {
        getRootBinding().flyContentRoot.findViewById<Button>(R.id.btn_server_config_save)
            .setOnClickListener {
                saveServerConfig()
            }
        initRadioGroup()
    }

    private fun saveServerConfig() {
        // If no button is checked, no branch matches and the click does nothing.
        when (radioGroup.checkedRadioButtonId) {
            R.id.rb_server_config_0 -> {
                setServerConfigPro()
                showInfo(this, "修改成功")
                finish()
            }
            R.id.rb_server_config_1 -> {
                setServerConfigTest()
                showInfo(this, "修改成功")
                finish()
            }
            R.id.rb_server_config_custom->{
                val apiUrl = sivApiUrl.getContent()
                // TextUtils.isEmpty is true only for null or zero length, so a value of spaces
                // passes. Fields are checked in form order and the first empty one ends the save.
                // For example, with apiUrl "a" and appKey "", the APP_KEY message shows and the
                // secret is never read.
                if (TextUtils.isEmpty(apiUrl)) {
                    showInfo(this, "保存失败，接口地址不能为空")
                    return
                }
                val appKey = sivAppKey.getContent()
                if (TextUtils.isEmpty(appKey)) {
                    showInfo(this, "保存失败，APP_KEY不能为空")
                    return
                }
                val appSecret = sivAppSecret.getContent()
                if (TextUtils.isEmpty(appSecret)) {
                    showInfo(this, "保存失败，APP_SECRET不能为空")
                    return
                }
                val resUrl = sivResUrl.getContent()
                if (TextUtils.isEmpty(resUrl)) {
                    showInfo(this, "保存失败，资源请求地址不能为空")
                    return
                }
                // Saving this as the last custom config is what lets initForm refill the form from
                // it the next time the custom button is chosen.
                val serverConfig = ServerConfig(
                    apiUrl,
                    appKey,
                    appSecret,
                    resUrl,
                    Constants.ServerConfigType.CUSTOM,
                    "自定义配置"
                )
                setServerConfig(serverConfig)
                LocalStorage.saveLastCustomServerConfig(serverConfig)
                showInfo(this, "修改成功")
                finish()
            }
        }
    }

    /**
     * This runs both directly from initRadioGroup and from the group's listener. When checkedId
     * differs from the checked button, check() fires the listener, which re-enters this method
     * once with the same id. The nested check() then finds that id already checked and returns
     * without firing, which ends the recursion. With a stored custom config, initForm therefore
     * runs twice on start.
     */
    private fun handleRadioGroupCheckedChange(checkedId: Int) {
        val formWrap = getRootBinding().flyContentRoot.findViewById<View>(R.id.formWrap)
        when (checkedId) {
            R.id.rb_server_config_0 -> {
                formWrap.visibility = View.GONE
                radioGroup.check(R.id.rb_server_config_0)
            }
            R.id.rb_server_config_1 -> {
                formWrap.visibility = View.GONE
                radioGroup.check(R.id.rb_server_config_1)
            }
            R.id.rb_server_config_custom -> {
                formWrap.visibility = View.VISIBLE
                // Because the form is refilled here, switching away from custom and back replaces
                // unsaved edits with the last saved custom config, if there is one.
                initForm()
                radioGroup.check(R.id.rb_server_config_custom)
            }
        }
    }

    private fun initForm() {
        sivApiUrl = getRootBinding().flyContentRoot.findViewById(R.id.sivServerConfigApiUrl)
        sivAppKey = getRootBinding().flyContentRoot.findViewById(R.id.sivServerConfigAppKey)
        sivAppSecret = getRootBinding().flyContentRoot.findViewById(R.id.sivServerConfigAppSecret)
        sivResUrl = getRootBinding().flyContentRoot.findViewById(R.id.sivServerConfigResUrl)

        val customServerConfig = LocalStorage.getLastCustomServerConfig()
        // Without a saved custom config, the fields keep whatever content the layout gives them.
        if (customServerConfig != null) {
            sivApiUrl.setContent(customServerConfig.apiUrl)
            sivAppKey.setContent(customServerConfig.appKey)
            sivAppSecret.setContent(customServerConfig.appSecret)
            sivResUrl.setContent(customServerConfig.resUrl)
        }

        // Each field opens the same edit dialog, prefilled with the field's current text. The
        // second argument is only the hint shown while the input is empty.
        sivApiUrl.setOnClickListener {
            showDialog(
                "请输入请求地址",
                "https://test-api.example",
                sivApiUrl.getContent(),
                { sivApiUrl.setContent(it) },
                { })
        }
        sivAppKey.setOnClickListener {
            showDialog(
                "请输入APP_KEY",
                "app_key",
                sivAppKey.getContent(),
                { sivAppKey.setContent(it) },
                { })
        }
        sivAppSecret.setOnClickListener {
            showDialog(
                "请输入APP_SECRET",
                "app_secret",
                sivAppSecret.getContent(),
                { sivAppSecret.setContent(it) },
                { })
        }
        sivResUrl.setOnClickListener {
            showDialog(
                "请输入资源更新地址",
                "/K8/T3/T3Business/Manifest",
                sivResUrl.getContent(),
                { sivResUrl.setContent(it) },
                { })
        }
    }

    /**
     * onOk receives the edited text when the positive button is pressed, and onCancel runs on the
     * negative button. Each handler then dismisses the dialog.
     */
    private fun showDialog(
        title: String, hint: String, content: String, onOk: (String) -> Unit,
        onCancel: () -> Unit
    ) {
        val editText = AppCompatEditText(this)
        editText.setText(content)
        editText.hint = hint
        AlertDialog.Builder(this)
            .setTitle(title).setView(editText)
            .setPositiveButton("确定") { di, _ ->
                onOk.invoke(editText.text.toString())
                di.dismiss()
            }
            .setNegativeButton("取消") { di, _ ->
                onCancel.invoke()
                di.dismiss()
            }
            .setOnDismissListener {
                // This runs on any dismissal: after either button, and also when the dialog is
                // cancelled with back or by touching outside.
                onDebugServerChanged()
            }
            .show()
    }

    // 初始化单选按钮
    private fun initRadioGroup() {
        radioGroup = getRootBinding().flyContentRoot.findViewById(R.id.radio_group_server_config)
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            handleRadioGroupCheckedChange(checkedId)
        }

        // A null stored config falls back to the first preset button.
        val curServerConfig = LocalStorage.getServerConfig()
        if (curServerConfig != null) {
            when (curServerConfig.configType) {
                Constants.ServerConfigType.CUSTOM -> {
                    handleRadioGroupCheckedChange(R.id.rb_server_config_custom)
                }
                Constants.ServerConfigType.PRODUCTION -> {
                    handleRadioGroupCheckedChange(R.id.rb_server_config_0)
                }
                Constants.ServerConfigType.TEST -> {
                    handleRadioGroupCheckedChange(R.id.rb_server_config_1)
                }
            }
        } else {
            handleRadioGroupCheckedChange(R.id.rb_server_config_0)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.scan, menu)
        // Returning true makes the inflated scan menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The scanner's answer comes back to the qrScanResult callback, which applies the
            // config and closes this screen on success.
            R.id.m_setting -> {
                // User chose the scan item, start the QR scanner
                qrScanResult.launch(Intent(this, QrScanActivity::class.java))
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
