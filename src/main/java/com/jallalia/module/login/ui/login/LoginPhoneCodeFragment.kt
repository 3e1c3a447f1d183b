/*
 * Runs the login screen that signs in with a phone number and an SMS code. Text-change flows on
 * the phone and code fields validate the input and ask the presenter whether the number is
 * registered, and they enable the send-code and login buttons only when both checks pass. Answers
 * from the presenter are cached per number in checkAccountResult. The login button passes phone,
 * code and area code to the presenter, which answers through the render callbacks: they show
 * errors, or write "login" keys to SPUtils and open the next screen. A remember-me checkbox,
 * stored under the same SPUtils group, decides whether the phone is refilled and saved.
 */
package com.jallalia.module.login.ui.login

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import kotlinx.android.synthetic.main.fragment_login_phone_code.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity

/**
 * Switch, unfreeze and url state come from the host activity; under a host that is not a
 * LoginActivity those getters give false or null.
 */
class LoginPhoneCodeFragment : BaseLoginFragment() {
    // Set once the switch or unfreeze field reset has run for the current view.
    private var fieldsPrepared = false

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_phone_code
    }

    /**
     * Runs each time the fragment starts; the switch and unfreeze refills below run only on the
     * first start, so text typed before leaving the app is kept on return.
     */
    override fun onStart() {
        super.onStart()
        et_phone.setFocusable(true)
        et_phone.setFocusableInTouchMode(true)
        et_phone.requestFocus()
        val firstStart = !fieldsPrepared
        fieldsPrepared = true
        // The unfreeze case is checked first, so when it holds setSwitch is not called, even
        // during an account switch.
        if (firstStart && isUnfreezeSuccess) {
            //解冻成功后回填手机号，并清空验证码
            if (isSwitch || !isSecondLogin) {
                // A host that is not a LoginActivity yields an empty string, which skips the
                // refill below.
                val unfreezePhone = if (mActivity is LoginActivity) (mActivity as LoginActivity).unfreezePhone else ""
                if (unfreezePhone!!.isNotEmpty()) {
                    et_phone.setText(unfreezePhone)
                    et_verification_code.setText("")
                }
            }
        } else {
            if (firstStart && isSwitch) {
                setSwitch()
            }
        }
        // Puts the cursor after any refilled or restored number so typing continues at the end.
        if (et_phone.text.isNotEmpty()) {
            et_phone.setSelection(et_phone.text.length)
        }
        // Re-reads only the stored flag on every start, so the checkbox matches SPUtils even if
        // the value changed while the fragment was stopped.
        updateRememberMeCheckboxState()
    }

    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true
        cl_container.setOnClickListener {
            KeyBoardUtils.hideSoftInput(it)
        }
        //初始化账号、验证码输入
        et_phone.setFilters(getPhoneFilters())
        et_verification_code.filters = getVerificationCodeFilter()
        // The send-code view gets the area code as a string and the expected phone length before
        // any code is requested.
        tv_verification_code.regionId = "" + areaCode
        tv_verification_code.limit = phoneLength
        
        // 加载记住账号状态
        loadRememberMeState()
        
        // 验证码相关事件
        setupVerificationCodeListeners()
    }

    override fun initEventAndData() {
        cb_remember_me.setOnClickListener {
            // Unchecking wipes the saved phone at once. Re-checking stores only the flag; the
            // phone is saved after a successful login.
            if (!cb_remember_me.isChecked) {
                clearSavedAccount()
            } else {
                SPUtils.put("login", "remember_me", true)
            }
        }
        et_phone.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                //有内容时显示清空按钮
                if (et_phone.text.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
        }
        // Focusing the code field re-validates the phone with errors shown; leaving it runs the
        // code check.
        et_verification_code.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkAccount()
            } else {
                checkVerificationCode()
            }
        }
        //监听输入手机号码
        et_phone.textChangeFlow()
            .onEach {
                if (it.length < phoneLength) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                    tv_verification_code.isEnabled = false
                }
                if (it.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
            .filter {//长度不对不处理
                // Only full-length input passes, and debounce(300) waits for a 300 ms pause in
                // typing, so a quick run of edits leads to one account check.
                it.length >= phoneLength
            }.debounce(300)//防抖 300 毫秒
            .onEach {
                // The registration result alone decides the send-code button, while login also
                // needs a code that is already valid; that code is checked without showing errors.
                checkAccount(true) { result ->
                    if (result) {
                        tv_verification_code.setVerifyPhone(et_phone.text.toString())
                    }
                    tv_verification_code.isEnabled = result
                    val codeResult = checkVerificationCode(false)
                    bt_login.isEnabled = result && codeResult
                }

            }.launchIn(viewLifecycleOwner.lifecycleScope)
        //监听验证码
        et_verification_code.textChangeFlow()
            .onEach {
                if (it.length < verificationCodeLength) {
                    bt_login.isEnabled = false
                }
            }
            .filter { //长度不对不处理
                it.length >= verificationCodeLength
            }.onEach {
                // Re-checks the phone without error text; the phone is usually cached by now, so
                // this normally makes no request. Login is enabled only when both the phone and
                // the code pass.
                checkAccount(false) { result ->
                    val codeResult = checkVerificationCode(true)
                    bt_login.isEnabled = result && codeResult
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun initViewClick() {
        iv_back.setOnDebouncedClickListener {
            // The fragment change goes through the LoginActivity host; under any other host the
            // click only hides the keyboard.
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(9, isBack = true)
        }
        iv_account.setOnDebouncedClickListener {
            et_phone.setText("")
        }
        tv_verification_code.setOnClickListener {
            // Hands the current field text to the send-code view right before it requests a code,
            // so the code goes to the number now shown.
            tv_verification_code.setPhone(et_phone.text.toString())
            tv_verification_code.requestPhoneCode(0)
        }
        bt_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_verification_code)
            performLogin()
        }
        bt_login_mail_code2.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(11)
        }
    }

    /**
     * Checks the phone in order: empty, too short, then format, then the cached or remote
     * registration lookup. The answer goes to block. showError only affects the empty and format
     * messages, while the not-registered message and the disabled send-code button are applied in
     * every case.
     */
    private fun checkAccount(showError: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        //如果是空直接返回
        val account = et_phone.text?.toString() ?: ""
        if (account.isEmpty()) {
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_cannot_be_empty)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return

        }
        // Too-short input reports false with no message; the phone flow's first step already
        // resets the error display for that case.
        if (account.length < phoneLength) {
            block?.invoke(false)
            return

        }
        //不是手机号，错误
        if (!RegexUtils.isMobileSimple(account)) {
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        // 检查缓存结果
        val cachedResult = checkAccountResult[account]
        if (cachedResult != null) {
            if (cachedResult) {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                tv_verification_code.setVerifyPhone(account)
                tv_verification_code.isEnabled = false
                tv_account_error.text = getString(R.string.login_account_not_registered)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(cachedResult)
            return
        }

        // 缓存没有，请求接口
        presenter.checkAccount(account, "phone") { result ->
            checkAccountResult[account] = result
            // If the field changed while the request was in flight, the stale answer is not shown.
            // The method runs again for the current text and hands block the answer for that text.
            // For example, if the user typed 13800000000 and then edited it to 13800000001, the
            // reply for the first number is only cached and the second number gets its own check.
            if (account != (et_phone.text?.toString() ?: "")) {
                checkAccount(showError, block)
                return@checkAccount
            }
            if (result) {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                tv_verification_code.setVerifyPhone(account)
                tv_verification_code.isEnabled = false
                tv_account_error.text = getString(R.string.login_account_not_registered)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(result)
        }
    }

    /**
     * Returns true only when the code field is non-empty and matches verificationCodeRegex; it
     * sets no error text.
     */
    internal fun checkVerificationCode(showError: Boolean = true): Boolean {
        val verificationCode = et_verification_code.text.toString()
        if (verificationCode.isEmpty()) {
            return false
        }
        if (!RegexUtils.isMatch(verificationCodeRegex, verificationCode)) {
            return false
        }
        return true
    }

    private fun setupVerificationCodeListeners() {
        // The two SMS limit codes open the explanatory dialog; any other code shows its message as
        // a toast, if there is one.
        tv_verification_code.setObtainErroListener { code, s ->
            when (code) {
                VerifyCodeApi.CODE_SMS_BUSY,
                VerifyCodeApi.CODE_SMS_LIMITED,
                -> {
                    showVerifyCodeErrorDialog(code, s)
                }

                else -> {
                    if (!TextUtils.isEmpty(s)) ToastUtil.showShort(s)
                }
            }
        }

        tv_verification_code.setCodeErrorListener(CodeErrorToastListener)

        // A null first argument shows a plain confirm dialog titled with the message; otherwise
        // the value goes to renderBanned.
        tv_verification_code.setBannedErrorListener { l, s ->
            if (l == null) {
                ConfirmDialog().setTitle(s)
                    .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                    .show(mActivity)
            } else {
                renderBanned(l)
            }
        }

        // After a code is sent, focus and the keyboard move to the code field.
        tv_verification_code.setCodeSussListener {
            //发送验证码成功后，光标定位到验证码
            et_verification_code.setFocusable(true)
            et_verification_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_verification_code)
        }
    }

    /**
     * Built once on first use and reused; each show call updates its content, buttons and confirm
     * action.
     */
    private var mErroDialog: ConfirmCancelDialog? = null
    private fun showVerifyCodeErrorDialog(code: Int, msg: String) {
        if (mErroDialog == null) {
            mErroDialog = ConfirmCancelDialog()
                .setTitle(getString(com.jallalia.module.setting.R.string.setting_code_send_too_fast))
                .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                .setOutCancel(false) as ConfirmCancelDialog
        }

        // Each of the two SMS codes maps to its own local string; any other code would show msg as
        // given.
        val displayMessage = when (code) {
            VerifyCodeApi.CODE_SMS_BUSY -> getString(com.jallalia.module.setting.R.string.setting_unreceive_than_plz_check)
            VerifyCodeApi.CODE_SMS_LIMITED -> getString(com.jallalia.module.setting.R.string.setting_be_limit_plz_switch_login)
            else -> msg
        }

        mErroDialog?.setContent(displayMessage)
            ?.setCancel(getString(com.jallalia.module.setting.R.string.setting_close))
            ?.setConfirm(getString(com.jallalia.module.setting.R.string.setting_look_reason))
            ?.setConfirmListener(OpenCodeReasonAction)

        // Shown with childFragmentManager, so the dialog belongs to this fragment.
        mErroDialog?.show(childFragmentManager)
    }

    private fun performLogin() {
        // Clearing focus sets off the code field's focus-lost check. Disabling the button blocks a
        // second request until renderLoginFail or renderBtnEnable turns it back on.
        KeyBoardUtils.hideSoftInput(et_phone)
        et_phone.clearFocus()
        et_verification_code.clearFocus()
        bt_login.isEnabled = false

        this.presenter.subLoginInfo(
            et_phone.text.toString(),
            et_verification_code.text.toString(),
            regionId = "" + areaCode
        )
    }

    /**
     * A passed phone is applied only while remember-me is unchecked, so a remembered number is not
     * overwritten; regionId is shown with a "+" prefix.
     */
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        if (phone != null) {
            if (!cb_remember_me.isChecked) {
                et_phone.setText(phone)
            }
        }
        if (regionId != null) {
            tv_area_code.text = "+" + regionId
        }
    }

    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(et_phone)
    }

    /**
     * Code 603 runs presenter.inviteCodeOp, and its callback re-checks the phone silently to set
     * the login button. Codes 602 and 902 open the host's error dialog, and every other code shows
     * a toast.
     */
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        when (code) {
            603 -> {
                presenter.inviteCodeOp {
                    checkAccount(false) { result ->
                        val codeResult = checkVerificationCode()
                        bt_login.isEnabled = result && codeResult
                    }
                }
            }

            602 -> showErrodialog(msg)
            902 -> showErrodialog(msg)
            else -> ToastUtil.showShort(msg)
        }
        // Runs after every branch, so the button is re-enabled whatever the inputs hold; the 603
        // callback may set it again when it runs.
        bt_login.isEnabled = true
    }

    /**
     * Saves the remembered phone and the login keys before navigating, then finishes the host
     * activity after one second, unless the fragment is no longer added by then.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        // 保存记住账号信息
        saveAccountIfRemembered()
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        // Stores an empty string when UserInfoUtils has no last phone.
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().lastPhone ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity, this.url, this.isAdded)
        mMain.mLaunch {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        }
    }

    /**
     * Shows the message and closes the host activity at once, with no delay.
     */
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
    }

    /**
     * Stores the phone from the argument, or the field text when the argument is null or empty,
     * then opens RegisterInfoActivity with the url. The host is finished after one second, just as
     * after a successful login.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", et_phone.text.toString())
        } else {
            SPUtils.put("login", "phone", phone)
        }
        SPUtils.put("login", "login_type", 1)
        mActivity.startActivity<RegisterInfoActivity>("extraUrl" to this.url, "extraType" to true)
        mMain.mLaunch {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        }
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    /**
     * These getters read the host on every access rather than caching the value.
     */
    val url: String?
        get() = (mActivity as? LoginActivity)?.mUrl

    val isSwitch: Boolean
        get() = (mActivity as? LoginActivity)?.isSwitchAccount ?: false

    val isUnfreezeSuccess: Boolean
        get() = (mActivity as? LoginActivity)?.isUnfreezeSuccess ?: false

    /**
     * Always false, so in onStart the check isSwitch || !isSecondLogin always passes.
     */
    val isSecondLogin: Boolean
        get() = false

    /**
     * With remember-me checked, the phone is kept and only the code is cleared; otherwise both
     * fields are emptied.
     */
    fun setSwitch() {
        if (cb_remember_me.isChecked) {
            et_verification_code?.setText("")
        } else {
            et_phone?.setText("")
            et_verification_code?.setText("")
        }
    }

    /**
     * Keyed by the exact phone string; entries live as long as the fragment instance and nothing
     * shown here removes them.
     */
    private val checkAccountResult = mutableMapOf<String, Boolean>()

    private fun showErrodialog(msg: String) {
        (mActivity as? LoginActivity)?.showErroDialog(msg)
    }
    
    /**
     * The remember flag defaults to true when unset. A saved phone is refilled, with the cursor at
     * the end, only when the flag is on and the phone is non-empty.
     */
    private fun loadRememberMeState() {
        val rememberMe = SPUtils.get("login", "remember_me", true) // 默认记住账号
        cb_remember_me.isChecked = rememberMe
        if (rememberMe) {
            val savedPhone = SPUtils.get("login", "saved_phone", "")
            val savedAccountType = SPUtils.get("login", "saved_account_type", "")
            if (savedPhone!!.isNotEmpty()) {
                et_phone.setText(savedPhone)
                et_phone.setSelection(savedPhone.length)
            }
        }
    }
    
    /**
     * Syncs only the checkbox and leaves the phone field as it is.
     */
    private fun updateRememberMeCheckboxState() {
        val rememberMe = SPUtils.get("login", "remember_me", true) // 默认记住账号
        cb_remember_me.isChecked = rememberMe
    }
    
    /**
     * Writing false for the flag means the next loadRememberMeState leaves the phone field empty.
     */
    private fun clearSavedAccount() {
        SPUtils.put("login", "saved_phone", "")
        SPUtils.put("login", "saved_account_type", "")
        SPUtils.put("login", "remember_me", false)
    }
    
    /**
     * When checked but the phone is empty, nothing is written. When unchecked, any saved phone is
     * wiped.
     */
    private fun saveAccountIfRemembered() {
        if (cb_remember_me.isChecked) {
            val phone = et_phone.text.toString()
            if (phone.isNotEmpty()) {
                SPUtils.put("login", "saved_phone", phone)
                SPUtils.put("login", "saved_account_type", "phone")
                SPUtils.put("login", "remember_me", true)
            }
        } else {
            clearSavedAccount()
        }
    }
}
