/*
 * Runs an email-plus-verification-code login screen on top of BaseLoginFragment and its presenter.
 * Account text flows through a debounced Flow that checks the format locally and then asks the
 * presenter whether the address is registered. Each answer is cached per address, and the result
 * enables the send-code button. The login button turns on only when both the account check and the
 * code regex pass. Login results come back through the render callbacks, which write login state
 * to the "login" SharedPreferences file. Those callbacks also keep the "remember me" mail saved in
 * the same preferences in step with the checkbox.
 */
package com.jallalia.module.login.ui.login

import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.RegisterConfigManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_login_mail_code.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.internals.AnkoInternals

class LoginMailCodeFragment : BaseLoginFragment() {

    /**
     * Created on first use in showVerifyCodeErrorDialog and reused after that, so repeated busy or
     * limited errors update one dialog instead of stacking new ones.
     */
    private var mErroDialog: ConfirmCancelDialog? = null
    // 保存账号检查结果，避免重复请求
    private val checkAccountResult = mutableMapOf<String, Boolean>()
    // Set once the switch or unfreeze field reset has run for the current view.
    private var fieldsPrepared = false

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_mail_code
    }

    override fun onStart() {
        super.onStart()
        et_account.setFocusable(true)
        et_account.setFocusableInTouchMode(true)
        et_account.requestFocus()

        // The first-start flag is read before it is set, so later onStart calls skip both branches
        // and only refresh focus, cursor and checkbox.
        val firstStart = !fieldsPrepared
        fieldsPrepared = true
        if (firstStart && isUnfreezeSuccess()) {
            if (isSwitch() || !isSecondLogin()) {
                // Falls back to an empty string when the host is not LoginActivity. The !! throws
                // if the activity returns null.
                val unfreezePhone = (if (mActivity is LoginActivity) (mActivity as LoginActivity).getUnfreezePhone() else "")!!
                if (unfreezePhone.isNotEmpty()) {
                    et_account.setText(unfreezePhone)
                    et_verification_code.setText("")
                }
            }
        } else {
            // The switch-account reset runs only when the unfreeze branch was not taken on this
            // first start.
            if (firstStart && isSwitch()) {
                setSwitch()
            }
        }

        val etAccountText = et_account.text
        // Moves the cursor to the end of whatever text is there, whether restored, remembered or
        // prefilled.
        if (etAccountText.isNotEmpty()) {
            et_account.setSelection(et_account.text.length)
        }
        
        // 更新记住选项复选框状态
        updateRememberMeCheckboxState()
    }

    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true
        cl_container.setOnClickListener {
            KeyBoardUtils.hideSoftInput(it)
        }
        // emailLength caps what can be typed and is also passed to the send-code button as its
        // limit.
        et_account.setFilters(arrayOf(InputFilter.LengthFilter(emailLength)))
        et_verification_code.setFilters(verificationCodeFilter)
        tv_verification_code.setRegionId(areaCode.toString())
        tv_verification_code.setLimit(emailLength)
        
        // 加载记住选项状态和保存的邮箱账号
        loadRememberMeState()
        
        // Error and success listeners are attached here, before any code request can be made from
        // the button click in initViewClick.
        setupVerificationCodeListeners()
        
        updateButtonVisibilityAndNavigation()
    }

    override fun initEventAndData() {
        // 记住选项复选框点击事件
        cb_remember_me.setOnClickListener {
            // Handled after the toggle, so unchecking wipes the saved mail at once. Re-checking
            // stores only the flag; the mail is saved only on a successful login.
            if (!cb_remember_me.isChecked) {
                // 取消选中时清除保存的账号
                clearSavedAccount()
            } else {
                SPUtils.put("login", "remember_me", true)
            }
        }
        
        // The clear icon is only updated here when the field gains focus; while typing, the
        // account text flow keeps it in step.
        et_account.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (et_account.text.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
        }

        // Entering the code field validates the account and shows its error text. Leaving it
        // evaluates the code, but the result is discarded.
        et_verification_code.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                checkAccount()
            } else {
                checkVerificationCode()
            }
        }

        et_account.textChangeFlow()
            .onEach { account ->
                Mloger.d("LoginMailCode", "郵箱輸入變化: '${account}'")
                Mloger.d("LoginMailCode", "郵箱長度: ${account.length}")
                Mloger.d("LoginMailCode", "郵箱正則匹配: ${RegexUtils.isMatch(emailRegex, account)}")
                
                // 邮箱为空或格式不正确时清除错误提示并禁用登录按钮
                if (account.isEmpty() || !RegexUtils.isMatch(emailRegex, account)) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                }
                if (account.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
            .filter { 
                val result = it.isNotEmpty() && RegexUtils.isMatch(emailRegex, it)
                Mloger.d("LoginMailCode", "過濾器結果: $result")
                result
            }
            .debounce(300)
            .onEach {
                // checkAccount reads et_account itself rather than the flow value, so it always
                // checks the text shown now.
                Mloger.d("LoginMailCode", "開始檢查帳號: '${et_account.text}'")
                checkAccount(true) { allow ->
                    Mloger.d("LoginMailCode", "帳號檢查結果: $allow")
                    if (allow) {
                        tv_verification_code.setVerifyMail(et_account.text.toString())
                    }
                    // The send-code button is enabled only for a registered address. Login
                    // additionally needs a code that matches the regex.
                    tv_verification_code.isEnabled = allow
                    bt_login.isEnabled = allow && checkVerificationCode()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // A code shorter than verificationCodeLength disables login. Once it reaches that length,
        // the account is checked silently and login is enabled only if both checks pass. With a
        // cached answer, the callback runs at once.
        et_verification_code.textChangeFlow()
            .onEach {
                if (it.length < verificationCodeLength) {
                    bt_login.isEnabled = false
                }
            }
            .filter { it.length >= verificationCodeLength }
            .onEach {
                checkAccount(false) { allow ->
                    val area = checkVerificationCode()
                    bt_login.isEnabled = allow && area
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun initViewClick() {
        iv_back.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_account)
            if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).onChangeFragment(9)
            }
        }

        iv_account.setOnDebouncedClickListener {
            et_account.setText("")
        }

        // The address is read at click time, so a code is requested for whatever is typed, even
        // before the debounced check finishes.
        tv_verification_code.setOnClickListener {
            tv_verification_code.setMail(et_account.text.toString())
            val account = et_account.text.toString()
            tv_verification_code.requestMailCode(account, 15)
        }

        bt_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_verification_code)
            performLogin()
        }

        tv_go_register.setOnDebouncedClickListener {
            (mActivity as? LoginActivity)?.onChangeFragment(10)
        }

        bt_login_mail_code2.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_account)
            (mActivity as? LoginActivity)?.onChangeFragment(14)
        }
    }

    /**
     * The second-step button shows when either the mail password option or the mail verify option
     * equals 1.
     */
    private fun updateButtonVisibilityAndNavigation() {
        val loginConfig = RegisterConfigManager.getLoginConfigV2()
        
        // 控制第二步按钮显示
        if (loginConfig.mail.password == 1 || loginConfig.mail.verify == 1) {
            bt_login_mail_code2.visible()
        } else {
            bt_login_mail_code2.gone()
        }
    }

    /**
     * Checks run in order: local emptiness and format, then the cache, then the presenter.
     * showDialog only gates the empty and format messages; the not-registered error and the
     * disabled send-code button appear regardless.
     */
    private fun checkAccount(showDialog: Boolean = true, callback: ((Boolean) -> Unit)? = null) {
        val account = et_account.text?.toString() ?: ""
        Mloger.d("LoginMailCode", "checkAccount 開始檢查: '${account}'")

        // 本地验证邮箱格式
        when {
            account.isEmpty() -> {
                Mloger.d("LoginMailCode", "帳號為空")
                if (showDialog) {
                    tv_account_error.text = getString(R.string.hint_mail)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                callback?.invoke(false)
                return
            }
            !RegexUtils.isMatch(emailRegex, account) -> {
                Mloger.d("LoginMailCode", "郵箱格式不正確: '${account}'")
                if (showDialog) {
                    tv_account_error.text = getString(R.string.login_account_format_error)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                callback?.invoke(false)
                return
            }
        }

        // 检查缓存
        checkAccountResult[account]?.let { exists ->
            if (exists) {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                tv_verification_code.setVerifyMail(account)
                tv_verification_code.isEnabled = false
                tv_account_error.text = getString(R.string.login_account_not_registered)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            callback?.invoke(exists)
            return
        }

        // 请求服务器检查
        (presenter as RetrofitPresenter).checkAccount(account, "mail") { exists ->
            checkAccountResult[account] = exists
            // The text changed while the request was in flight. The answer stays cached for the
            // old address, and the check re-runs for the current text. That run either hits the
            // cache or asks again, and it invokes the callback itself.
            if (account != (et_account.text?.toString() ?: "")) {
                checkAccount(showDialog, callback)
                return@checkAccount
            }
            if (exists) {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                tv_verification_code.setVerifyMail(account)
                tv_verification_code.isEnabled = false
                tv_account_error.text = getString(R.string.login_account_not_registered)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            callback?.invoke(exists)
        }
    }

    /**
     * Pure check with no UI effect: true only for a non-empty code that matches
     * verificationCodeRegex.
     */
    fun checkVerificationCode(showDialog: Boolean = true): Boolean {
        val code = et_verification_code.text.toString()
        if (code.isEmpty()) {
            return false
        }
        return RegexUtils.isMatch(verificationCodeRegex, code)
    }

    private fun setupVerificationCodeListeners() {
        tv_verification_code.setObtainErroListener { code, msg ->
            if (code == VerifyCodeApi.CODE_SMS_BUSY || code == VerifyCodeApi.CODE_SMS_LIMITED) {
                showVerifyCodeErrorDialog(code, msg)
            } else if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showShort(msg)
            }
        }

        tv_verification_code.setCodeErrorListener { msg ->
            ToastUtil.showShort(msg)
        }

        tv_verification_code.setBannedErrorListener { bannedInfo, msg ->
            if (bannedInfo == null) {
                ConfirmDialog().setTitle(msg)
                    .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                    .show(mActivity)
            } else {
                renderBanned(bannedInfo)
            }
        }

        // After a code is sent, focus and the keyboard move to the code field so the user can type
        // it straight away.
        tv_verification_code.setCodeSussListener {
            et_verification_code.setFocusable(true)
            et_verification_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_verification_code)
        }
    }

    private fun showVerifyCodeErrorDialog(code: Int, msg: String) {
        if (mErroDialog == null) {
            mErroDialog = ConfirmCancelDialog().setTitle(getString(com.jallalia.module.setting.R.string.setting_code_send_too_fast))
                .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                .setOutCancel(false) as ConfirmCancelDialog
        }

        val content = when (code) {
            VerifyCodeApi.CODE_SMS_BUSY -> getString(com.jallalia.module.setting.R.string.setting_unreceive_than_plz_check)
            VerifyCodeApi.CODE_SMS_LIMITED -> getString(com.jallalia.module.setting.R.string.setting_be_limit_plz_switch_login)
            else -> msg
        }

        // Content, buttons and the confirm action are re-applied on every show. Confirm opens the
        // code-reason screen.
        mErroDialog?.setContent(content)
            ?.setCancel(getString(com.jallalia.module.setting.R.string.setting_close))
            ?.setConfirm(getString(com.jallalia.module.setting.R.string.setting_look_reason))
            ?.setConfirmListener { AroUtils.goCodeReasonActivity() }
        mErroDialog?.show(childFragmentManager)
    }

    private fun performLogin() {
        KeyBoardUtils.hideSoftInput(et_account)
        et_account.clearFocus()
        et_verification_code.clearFocus()
        // Stays disabled until the presenter answers through renderLoginFail, renderBtnEnable or a
        // successful login. The password argument is empty because this screen logs in by mail
        // code.
        bt_login.isEnabled = false
        presenter.subLoginByAccount(et_account.text.toString(), "", "mail", et_verification_code.text.toString())
    }

    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        if (phone == null) {
            return
        }
        // A remembered mail is not overwritten by data passed in from the host.
        if (!cb_remember_me.isChecked) {
            et_account.setText(phone)
        }
    }

    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(et_account)
    }

    override fun renderLoginFail(loginType: Int, status: Int, msg: String) {
        // 602 and 902 show the activity's error dialog, and 603 runs the invite-code step and then
        // re-checks. Any other status becomes a toast.
        when (status) {
            602 -> {
                showErrodialog(msg)
            }

            603 -> {
                (presenter as RetrofitPresenter).inviteCodeOp {
                    checkAccount(false) { allow ->
                        val area = checkVerificationCode()
                        bt_login.isEnabled = allow && area
                    }
                }
            }

            902 -> {
                showErrodialog(msg)
            }

            else -> {
                ToastUtil.showShort(msg)
            }
        }
        // Runs after every branch, so the button is usable again. For 603, the later callback can
        // still turn it off.
        bt_login.isEnabled = true
    }

    /**
     * The remembered mail is saved before navigation. Then login_type 1, status 1 and second_phone
     * (taken from UserInfoUtils.lastPhone, or empty) are written.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        
        // 保存记住的账号信息
        saveAccountIfRemembered()
        
        // 保存邮箱码登录信息到SharedPreferences
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().lastPhone ?: "")
        
        // 使用应用锁判断方法跳转
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)
        // Finishes the activity one second later, only if the fragment is still added, which gives
        // the navigation time to start.
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) mActivity.finish()
        }
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {}

    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    /**
     * Status 2 marks a login that must finish registration. The phone comes from the argument when
     * non-empty, otherwise from the typed mail.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        if (phone != null && phone.isNotEmpty()) {
            SPUtils.put("login", "phone", phone)
        } else {
            SPUtils.put("login", "phone", et_account.text.toString())
        }
        SPUtils.put("login", "login_type", 1)
        AnkoInternals.internalStartActivity(
            mActivity,
            RegisterInfoActivity::class.java,
            arrayOf(Pair("extraUrl", getUrl()), Pair("extraType", true))
        )
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) mActivity.finish()
        }
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    private fun showErrodialog(msg: String) {
        if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).showErroDialog(msg)
        }
    }

    /**
     * Each host helper returns null or false when the host is not LoginActivity.
     */
    fun getUrl(): String? {
        return if (mActivity is LoginActivity) (mActivity as LoginActivity).mUrl else null
    }

    fun isSwitch(): Boolean {
        return if (mActivity is LoginActivity) (mActivity as LoginActivity).isSwitchAccount() else false
    }

    fun isUnfreezeSuccess(): Boolean {
        return if (mActivity is LoginActivity) (mActivity as LoginActivity).isUnfreezeSuccess() else false
    }

    fun isSecondLogin(): Boolean {
        return false
    }

    /**
     * The code is always cleared. The account is kept only when remember-me is checked.
     */
    fun setSwitch() {
        if (cb_remember_me.isChecked) {
            et_verification_code?.setText("")
        } else {
            et_account?.setText("")
            et_verification_code?.setText("")
        }
    }
    
    /**
     * 加载记住选项状态和保存的邮箱账号
     */
    private fun loadRememberMeState() {
        // Defaults to true, so with no stored value the box starts checked and any saved mail is
        // filled in.
        val rememberMe = SPUtils.get("login", "remember_me", true)
        cb_remember_me.isChecked = rememberMe
        
        if (rememberMe) {
            val savedMail = SPUtils.get("login", "saved_mail", "")!!
            val savedAccountType = SPUtils.get("login", "saved_account_type", "")
            
            if (savedMail.isNotEmpty()) {
                et_account.setText(savedMail)
                et_account.setSelection(savedMail.length)
                Mloger.d("LoginMailCode", "已回填保存的郵箱: $savedMail")
            }
        }
    }
    
    /**
     * 更新记住选项复选框状态
     */
    private fun updateRememberMeCheckboxState() {
        val rememberMe = SPUtils.get("login", "remember_me", true)
        cb_remember_me.isChecked = rememberMe
    }
    
    /**
     * 清除保存的账号信息
     */
    private fun clearSavedAccount() {
        // Clearing also turns remember_me off, so the next load neither checks the box nor fills
        // in a mail.
        SPUtils.put("login", "saved_mail", "")
        SPUtils.put("login", "saved_account_type", "")
        SPUtils.put("login", "remember_me", false)
        Mloger.d("LoginMailCode", "已清除保存的郵箱帳號")
    }
    
    /**
     * 如果用户选择了"记住我"，则保存账号信息
     */
    private fun saveAccountIfRemembered() {
        // Called only after a successful login. An empty field leaves stored values untouched,
        // while an unchecked box wipes them.
        if (cb_remember_me.isChecked) {
            val currentMail = et_account.text.toString()
            if (currentMail.isNotEmpty()) {
                SPUtils.put("login", "saved_mail", currentMail)
                SPUtils.put("login", "saved_account_type", "mail")
                SPUtils.put("login", "remember_me", true)
                Mloger.d("LoginMailCode", "已保存郵箱帳號: $currentMail")
            }
        } else {
            // 如果没有选择记住我，清除保存的账号
            clearSavedAccount()
        }
    }
}
