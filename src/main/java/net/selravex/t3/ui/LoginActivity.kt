/*
 * Shows the login form, prefilling the username last saved in LocalStorage and linking to
 * forgot-password and server-config screens. login reads both fields, saves the username, shows a
 * loading indicator and calls T3HttpUtil.login. On success it stores the returned user, updates
 * Instabug info, then runs ResourceLoading, and only after that routes to the home mini-app and
 * finishes. On failure it hides the loading indicator and shows a warning unless the code is the
 * handled-cancel code.
 */
package net.selravex.t3.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.textfield.TextInputLayout
import com.niu.box.loading.LoadingHandler

import net.selravex.t3.AppRoutes
import net.selravex.t3.R
import net.selravex.t3.beans.LoginUser
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.mapp.ResourceLoading
import net.selravex.t3.net.BaseRequest
import net.selravex.t3.net.ProtocolCallback
import net.selravex.t3.net.ProtocolResponse
import net.selravex.t3.net.T3Errors
import net.selravex.t3.net.T3HttpUtil
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.updateInstabugInfo
import net.selravex.toasts.showWarning

import org.json.JSONException

class LoginActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setupViews()
    }

    private fun setupViews() {
        supportActionBar?.run {
            title = "登录"
            setDisplayHomeAsUpEnabled(false)
        }

        // editText can be null, so prefilling is skipped silently in that case.
        val etUserName: EditText? =
            getRootBinding().flyContentRoot.findViewById<TextInputLayout>(R.id.textUserName).editText
        val lastLoginUsername = LocalStorage.getLastLoginUsername()
        if (lastLoginUsername != null) {
            etUserName?.setText(lastLoginUsername)
        }
        getRootBinding().flyContentRoot.findViewById<View>(R.id.tvForgetPassword)
            .setOnClickListener { AppRoutes.toForgetPassword() }
    }

    @Throws(JSONException::class)
    fun login(view: View) {
        val user =
            getRootBinding().flyContentRoot.findViewById<TextInputLayout>(R.id.textUserName).editText?.text.toString()
        val pwd =
            getRootBinding().flyContentRoot.findViewById<TextInputLayout>(R.id.texPassword).editText?.text.toString()
        // The username is saved before the request, so it is prefilled next time even when the
        // login fails.
        LocalStorage.saveLastLoginUsername(user)
        // Both callbacks hide this indicator first, so it is never left showing once the request
        // ends.
        LoadingHandler.showLoading(this)
        T3HttpUtil.login(user, pwd, object : ProtocolCallback<LoginUser>() {
            override fun onSuccess(data: LoginUser?) {
                LoadingHandler.hideLoading(this@LoginActivity)
                // A success callback with a null user throws here.
                LocalStorage.saveLoginUser(data!!)
                updateInstabugInfo()
                // The session counts as usable only once resources load; a failed load clears the
                // stored user so no half-logged-in state remains.
                ResourceLoading.loading(this@LoginActivity) { success: Boolean, msg: String? ->
                    LogUtil.i(
                        "LoginActivity",
                        "loading result:" + success + ", msg: " + msg
                    )
                    if (success) {
                        AppRoutes.route("mini-app://net.selravex.t3/home", -1, null)
                        finish()
                    } else {
                        showWarning(this@LoginActivity, msg!!)
                        LocalStorage.clearLoginUser()
                    }
                }
            }

            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<LoginUser>) {
                LoadingHandler.hideLoading(this@LoginActivity)
                // -100001: login was canceled, no warning shown
                if (response.code != T3Errors.CODE_HANDLE_TBC) {
                    showWarning(this@LoginActivity, response.msg!!)
                }
            }
        }, this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.login, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.m_setting) {
            // The settings item opens the server-config page through ARouter and consumes the
            // event.
            ARouter.getInstance().build("/page/serverConfig").navigation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
