/*
 * Phone-login step where the user enters an SMS verification code, shown as a dimmed bottom sheet.
 * start() passes the phone and region as intent extras, and initUI reads them into the code
 * button. Shortly after opening, the code button is clicked automatically, and its listeners send
 * failures to dialogs, toasts or the banned view. The login button sends phone, code and region to
 * the presenter, whose outcome comes back through the render overrides.
 */
package com.jallalia.module.login.ui.login

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager

import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils

import kotlinx.android.synthetic.main.activity_verify.*

import org.jetbrains.anko.startActivity

class VerifyActivity : BaseLoginActivity() {
    /**
     * Empty until initUI fills it from the intent extras; used again when the code is requested
     * and on login.
     */
    var phone = ""
    var region = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Show as a bottom sheet covering most of the screen
        val defaultDisplay = windowManager.defaultDisplay
        val attributes = window.attributes
        val point = Point()
        defaultDisplay.getSize(point)
        attributes.width = point.x
        // The height is 93% of the screen height, so a 2000 px screen gives a 1860 px sheet with
        // the top 140 px dimmed. The width is the full display width.
        attributes.height = (DensityUtil.getScreenHeight(this) * 0.93f).toInt()
        attributes.gravity = Gravity.BOTTOM
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = attributes
    }

    override fun getContentViewId(): Int = R.layout.activity_verify

    override fun initUI() {
        // The `as String` casts throw if either extra is null or not a String, so this activity
        // should be opened through start().
        phone = intent.extraValue as String
        region = intent.extraId as String
        tv_phone.text =
            getString(R.string.login_captcha_will_be_sent, "$region $phone")
        verifyCodeBtn.regionId = region
        verifyCodeBtn.setLimit(phone.length)
    }

    private fun getVerifyCode() {
        // The phone is assigned again before every request, whether the user tapped or the
        // automatic click fired.
        verifyCodeBtn.phone = phone
        verifyCodeBtn.requestPhoneCode(0)
    }

    override fun initViewClick() {
        bt_login.setEmptyWithEnabled(et_code)
        verifyCodeBtn.setOnClickListener {
            getVerifyCode()
        }
        verifyCodeBtn.setObtainErroListener { code, error ->
            showErroDialog(code, error)
        }
        verifyCodeBtn.setBannedErrorListener { lifted_at, message ->
            if (lifted_at == null) {
                ToastUtil.showShort(message)
            } else {
                renderBanned(lifted_at)
            }
        }
        verifyCodeBtn.setCodeSussListener {
            // Once a code has been sent, focus moves to the code field and the keyboard opens.
            et_code.isFocusable = true
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }
        bt_login.setOnClickListener {
            // The button stays disabled while the request is pending, which blocks duplicate
            // submissions. renderBtnEnable turns it back on.
            bt_login.isEnabled = false
            presenter.subLoginInfo(
                phone,
                et_code.text.toString(),
                regionId = verifyCodeBtn.regionId
            )
        }
    }

    override fun initEventAndData() {
        mMain.mLaunch {
            // After 300 ms, performClick runs the same listener as a user tap, so a code is
            // requested as soon as the sheet opens.
            mDelay(300)
            verifyCodeBtn.performClick()
        }
    }

    /**
     * 错误弹框
     */
    fun showErroDialog(code: Int = 0, erroMsg: String) {
        // An empty message shows no dialog at all.
        if (erroMsg.isEmpty()) {
            return
        }
        var message = erroMsg.replace("\n", "")
        // Codes 301 and 302 open a two-button dialog with a fixed title and an explanation that
        // depends on the code. Its confirm button opens ErroReasonActivity. Any other code shows
        // the server message, with line breaks removed, in a single-button dialog.
        if (code == 301 || code == 302) {
            ConfirmCancelDialog().setTitle(getString(R.string.login_verification_code_sent_too_frequently))
                .setContent(
                    when (code) {
                        301 -> getString(R.string.login_no_received_reson)
                        302 -> getString(R.string.login_exceeded_change_login_method)
                        else -> ""
                    }
                )
                .setCancel(getString(R.string.login_close))
                .setConfirm(getString(R.string.login_check_the_reason))
                .setConfirmListener {
                    mActivity.startActivity<ErroReasonActivity>()
                }.show(mActivity)
        } else {
            ConfirmDialog().setTitle(message)
                .setConfirm(getString(R.string.txt_ok))
                .setOutCancel(false)
                .show(this)
        }
    }

    override fun renderLoginFail(
        type: Int,
        code: Int,
        msg: String
    ) {
        // Code 0 is passed, so login failures always use the plain message dialog.
        showErroDialog(0, msg)
    }

    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        // Stores login_type 0 and status 1 in the "login" store, along with the last phone or an
        // empty string.
        SPUtils.put(
            "login",
            "login_type",
            0
        )
        SPUtils.put("login", "status", 1)
        SPUtils.put(
            "login",
            "second_phone",
            UserInfoUtils.getInstance().lastPhone ?: ""
        )
        AroUtils.goMainActivity(activity = mActivity)
        finish()
        // After 1 s, every activity except MainActivity is closed. Class.forName throws if that
        // class name is not found.
        mMain.mLaunch {
            mDelay(1000)
            AppManager.getInstance().finishOthersActivitys(Class.forName("com.jallalia.entry.ui.MainActivity"))
        }
    }

    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        finish()
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    override fun renderRegisterInfo(phone: String?) {}

    override fun finish() {
        super.finish()
        // Runs after super.finish so the sheet slides out downward, matching its bottom placement.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    companion object {
        fun start(context: Context, phone: String, region: String) {
            // The phone is sent under "extraValue" and the region under "extraId".
            context.startActivity<VerifyActivity>(
                "extraValue" to phone,
                "extraId" to region
            )
        }
    }
}
