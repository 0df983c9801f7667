/*
 * Resets a password by SMS code in two steps: asking for a code, then submitting phone, code and
 * new password. A send disables the button until the request fails or, after success, a 60-second
 * countdown ends. A reset shows a loading overlay, hides it in either callback, and goes to login
 * on success or warns with the server's message on failure. The views are lateinit and are found
 * under rootBinding.flyContentRoot in setupViews, so onCreate must run that before any click or
 * timer tick touches them.
 */
package net.selravex.t3.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button

import com.google.android.material.textfield.TextInputLayout
import com.niu.box.loading.LoadingHandler

import net.selravex.t3.AppRoutes
import net.selravex.t3.R
import net.selravex.t3.net.BaseRequest
import net.selravex.t3.net.ProtocolCallback
import net.selravex.t3.net.ProtocolResponse
import net.selravex.t3.net.T3HttpUtil
import net.selravex.toasts.showWarning

class ForgetPasswordActivity : AppBaseActivity() {

    private lateinit var edtPhone: TextInputLayout
    private lateinit var edtSmsCode: TextInputLayout
    private lateinit var edtPassword: TextInputLayout
    private lateinit var btnSendSmsCode: Button

    /**
     * Ticks once a second for 60 seconds; integer division drops the fraction, so 42500 ms left
     * shows 42 in the label.
     */
    private val counter = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            btnSendSmsCode.text = "重新发送(${millisUntilFinished / 1000})"
        }

        // After a successful send, this is the only place that turns the button back on and
        // restores its label.
        override fun onFinish() {
            btnSendSmsCode.text = "发送验证码"
            btnSendSmsCode.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        setupViews()
    }

    override fun onDestroy() {
        // A running countdown would go on updating the views of this closed screen.
        counter.cancel()
        super.onDestroy()
    }

    private fun setupViews() {
        supportActionBar?.title="重置密码"
        rootBinding.flyContentRoot.findViewById<View>(R.id.btnResetPassword)
            .setOnClickListener { resetPassword() }
        btnSendSmsCode = rootBinding.flyContentRoot.findViewById(R.id.btnSendSmsCode)
        btnSendSmsCode.setOnClickListener { sendSmsCode() }
        edtPhone = rootBinding.flyContentRoot.findViewById(R.id.txtPhone)
        edtPassword = rootBinding.flyContentRoot.findViewById(R.id.txtNewPassword)
        edtSmsCode = rootBinding.flyContentRoot.findViewById(R.id.txtSmsCode)
    }

    /**
     * Fields are checked in order phone, code, password, and only the first empty one is warned
     * about before returning without a request.
     */
    private fun resetPassword() {
        val phone = edtPhone.editText?.text.toString()
        val smsCode = edtSmsCode.editText?.text.toString()
        val password = edtPassword.editText?.text.toString()
        if (phone.isEmpty()) {
            showWarning("请输入手机号")
            return
        }
        if (smsCode.isEmpty()) {
            showWarning("请输入验证码")
            return
        }
        if (password.isEmpty()) {
            showWarning("请输入密码")
            return
        }
        // The overlay goes up before the request, and each callback hides it before doing anything
        // else.
        LoadingHandler.showLoading(this)
        T3HttpUtil.resetPasswordBySmsCode(phone, smsCode, password, object :
            ProtocolCallback<Any>() {
            override fun onSuccess(data: Any?) {
                LoadingHandler.hideLoading(this@ForgetPasswordActivity)
                showWarning("密码重置成功")
                AppRoutes.toLogin()
            }

            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<Any>) {
                LoadingHandler.hideLoading(this@ForgetPasswordActivity)
                showWarning(response.msg!!)
            }
        })
    }

    /**
     * Only the phone field is required here; the other two are checked when resetting.
     */
    private fun sendSmsCode() {
        if (edtPhone.editText!!.text.isEmpty()) {
            showWarning("请输入手机号")
            return
        }
        // Disabling before the request keeps repeated taps from sending again while it is in
        // flight.
        btnSendSmsCode.isEnabled = false
        LoadingHandler.showLoading(this)
        T3HttpUtil.sendForgetPasswordSmsCode(
            edtPhone.editText!!.text.toString(),
            object : ProtocolCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    LoadingHandler.hideLoading(this@ForgetPasswordActivity)
                    // The button stays disabled and shows the countdown until onFinish re-enables
                    // it.
                    counter.start()
                }

                override fun onFailed(request: BaseRequest?, response: ProtocolResponse<Any>) {
                    LoadingHandler.hideLoading(this@ForgetPasswordActivity)
                    // A failed send re-enables the button at once, with no countdown.
                    btnSendSmsCode.isEnabled = true
                }
            })
    }
}
