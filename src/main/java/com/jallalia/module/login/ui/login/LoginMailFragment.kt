/*
 * Runs the email-and-password login screen inside a LoginActivity host: it validates the typed
 * email and password, asks the presenter whether the email is registered, and enables the login
 * button only when both checks pass. Two text-change flows, debounced by 300 ms, drive these
 * checks, and every check result is reported through a callback that sets bt_login. Registration
 * answers are cached per exact email string in checkAccountResult, so repeated edits back to a
 * known address skip the network. Login outcomes come back through the render* overrides, which
 * show errors, store login state in SPUtils, and finish the activity. A "remember me" checkbox
 * decides whether the email and password are written to or wiped from SPUtils after a successful
 * login.
 */
package com.jallalia.module.login.ui.login

import android.text.InputType

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.RegisterConfigManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.fragment_login_mail.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.startActivity

class LoginMailFragment : BaseLoginFragment() {

    /**
     * Maps an exact email string to whether the server reported it as registered; entries are
     * added after each network check and nothing here removes them.
     */
    private val checkAccountResult = mutableMapOf<String, Boolean>() // 用于緩存郵箱檢查結果
    // Set once the switch or unfreeze field reset has run for the current view.
    private var fieldsPrepared = false

    override fun getContentViewId(): Int = R.layout.fragment_login_mail

    override fun onStart() {
        super.onStart()
        et_account.isFocusable = true
        et_account.isFocusableInTouchMode = true
        et_account.requestFocus()

        // Nothing shown resets fieldsPrepared, so the unfreeze prefill or the switch clearing
        // below runs only on the first onStart of this fragment instance, not on later returns to
        // the screen.
        val firstStart = !fieldsPrepared
        fieldsPrepared = true
        if (firstStart && isUnfreezeSuccess) {
            // isSecondLogin always returns false, so after a successful unfreeze this branch is
            // taken on the first start and fills the account from the host's unfreezePhone when it
            // is non-empty.
            if (isSwitch || !isSecondLogin) {
                val str = if (mActivity is LoginActivity) (mActivity as LoginActivity).unfreezePhone else ""
                if (str!!.isNotEmpty()) {
                    et_account.setText(str)
                    et_pwd.setText("")
                }
            }
        } else {
            if (firstStart && isSwitch) {
                setSwitch()
            }
        }
        // Moves the cursor to the end of any prefilled account text.
        if (et_account.text.isNotEmpty()) {
            et_account.setSelection(et_account.text.length)
        }

        // 更新記住帳號勾選狀態
        updateRememberMeCheckboxState()
    }

    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true
        cl_container.setOnClickListener { view -> KeyBoardUtils.hideSoftInput(view) }

        // 設置郵箱帳號輸入框 - 郵箱地址輸入類型
        et_account.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        // 設置密碼輸入框最大寬度為16個字符
        et_pwd.maxEms = 16

        // 加載記住的帳號和勾選狀態
        loadRememberMeState()

        // Shows or hides the email-code login button from the current login config.
        updateButtonVisibilityAndNavigation()
    }

    override fun initEventAndData() {
        // 記住帳號勾選事件
        cb_remember_me.setOnClickListener {
            // The click has already toggled the box, so isChecked is the new state: unchecking
            // wipes the saved email and password at once, while checking only stores the flag, and
            // the email itself is saved later on login success.
            if (!cb_remember_me.isChecked) {
                // 取消勾選时清除保存的账号
                clearSavedAccount()
            } else {
                SPUtils.put("login", "remember_me", true)
            }
        }

        // Shows the clear-text icon on focus only when there is text to clear.
        et_account.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (et_account.text.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
        }
        // Entering the password field validates the account; leaving it validates the password and
        // shows its error.
        et_pwd.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkAccount()
            } else {
                checkPassword()
            }
        }

        // The first onEach runs on every keystroke without delay, so an empty or malformed email
        // immediately clears the error text and disables login; only well-formed emails pass the
        // filter, and debounce means that if the user types several characters within 300 ms of
        // each other, only the last value triggers the registration check. The flow is tied to the
        // view lifecycle scope, so it stops when the view is destroyed.
        et_account.textChangeFlow()
            .onEach {
                Mloger.d("LoginMail", "郵箱輸入變化: '$it'")
                Mloger.d("LoginMail", "郵箱長度: ${it.length}")
                Mloger.d("LoginMail", "郵箱正則匹配: ${RegexUtils.isMatch(getEmailRegex(), it)}")

                if (it.isEmpty() || !RegexUtils.isMatch(getEmailRegex(), it)) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                }

                if (it.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
            .filter {
                // 只有格式正確的郵箱才繼續檢查
                val result = it.isNotEmpty() && RegexUtils.isMatch(getEmailRegex(), it)
                Mloger.d("LoginMail", "過濾器結果: $result")
                result
            }
            .debounce(300)
            .onEach {
                Mloger.d("LoginMail", "開始檢查帳號: '${et_account.text}'")
                // Shows account errors, and computes password validity silently, so bt_login ends
                // up enabled only when the email is registered and the password matches its
                // format.
                checkAccount(showError = true) { result ->

                    Mloger.d("LoginMail", "帳號檢查結果: $result")
                    val passwordValid = checkPassword(showError = false)
                    bt_login.isEnabled = (result && passwordValid)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)


        // Passwords shorter than 8 characters disable login immediately and never reach the
        // debounced check; for example, typing a 9-character password quickly produces one check,
        // 300 ms after the last keystroke.
        et_pwd.textChangeFlow()
            .onEach {
                if (it.length < 8) {
                    tv_pwd_error.text = ""
                    ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                }
            }
            .filter { it.length >= 8 }
            .debounce(300)
            .onEach {
                //密碼輸入變化時
                checkAccount(showError = false) { result ->
                    val passwordValid = checkPassword(showError = true)
                    bt_login.isEnabled = (result && passwordValid)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // 初始化時也執行一次檢查，確保狀態正確
        checkAccount(showError = false) { result ->
            val passwordValid = checkPassword(showError = false)
            bt_login.isEnabled = (result && passwordValid)
        }
    }

    /**
     * Checks run in order: empty, then email format, then cached registration, then a network
     * request. block receives false for the first two, is called synchronously on a cache hit, and
     * is called later from the presenter callback on a miss. With showError false, no error UI is
     * changed, including clearing an old error.
     */
    private fun checkAccount(showError: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        val account = et_account.text?.toString() ?: ""
        Mloger.d("LoginMail", "checkAccount 開始檢查: '$account'")

        // 基本驗證
        if (account.isEmpty()) {
            Mloger.d("LoginMail", "帳號為空")
            if (showError) {
                tv_account_error.text = getString(R.string.hint_mail)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        // 格式驗證
        if (!RegexUtils.isMatch(getEmailRegex(), account)) {
            Mloger.d("LoginMail", "郵箱格式不正確: '$account'")
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        // API檢查結果
        val result = checkAccountResult[account]
        if (result != null) {
            // 使用緩存的結果
            if (result) {
                if (showError) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                }
            } else {
                if (showError) {
                    tv_account_error.text = getString(R.string.login_account_not_registered)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
            }
            block?.invoke(result)
        } else {
            // 緩存中沒有，發送網絡請求
            (getPresenter() as RetrofitPresenter).checkAccount(account, "mail") {
                // The answer is cached even if the text has changed meanwhile; when it has
                // changed, the whole check is re-run on the current text so that block reports on
                // what the user now sees rather than on the stale request.
                checkAccountResult[account] = it
                if (account != (et_account.text?.toString() ?: "")) {
                    checkAccount(showError, block)
                    return@checkAccount
                }
                if (it) {
                    if (showError) {
                        tv_account_error.text = ""
                        ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    }
                } else {
                    if (showError) {
                        tv_account_error.text = getString(R.string.login_account_not_registered)
                        ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                    }
                }
                block?.invoke(it)
            }
        }
    }


    /**
     * Returns whether the password is non-empty and matches getPasswordRegex(). Errors appear only
     * when showError is true, but a valid password always clears any existing error and resets the
     * background.
     */
    fun checkPassword(showError: Boolean = true): Boolean {
        val password = et_pwd.text?.toString() ?: ""

        if (password.isEmpty()) {
            if (showError) {
                tv_pwd_error.text = getString(R.string.setting_pwd_cant_empty)
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        if (!RegexUtils.isMatch(getPasswordRegex(), password)) {
            if (showError) {
                tv_pwd_error.text = getString(R.string.setting_pwd_format_error)
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        tv_pwd_error.text = ""
        ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
        return true
    }

    override fun initViewClick() {
        iv_back.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_account)
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }

        // Clearing the text goes through the email flow, which hides the icon and disables login.
        iv_account.setOnDebouncedClickListener {
            et_account.setText("")
        }

        // Toggles the password field between two input types, swapping the eye icon to match, then
        // puts the cursor back at the end because changing the input type moves it.
        iv_pwd.setOnClickListener { view ->
            if (et_pwd.getInputType() == 145) {
                et_pwd.setInputType(129)
                iv_pwd.setImageResource(R.drawable.login_pwd_invisble)
            } else {
                et_pwd.setInputType(145)
                iv_pwd.setImageResource(R.drawable.login_pwd_visible)
            }
            et_pwd.setSelection(et_pwd.getText().toString().length)
        }

        bt_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_account)
                performLogin()
            }


        tv_go_register.setOnDebouncedClickListener {
            (this@LoginMailFragment.mActivity as? LoginActivity)?.onChangeFragment(10)
        }

        bt_login_mail_code.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_account)
            // Chooses which fragment to switch to from registerConfigV2.mail.verify before handing
            // the index to the host activity.
            val registerConfigV2 = RegisterConfigManager.registerConfigV2
            val to = if (registerConfigV2.mail.verify != 1 && registerConfigV2.mail.verify == 1) 14 else 15
            (this@LoginMailFragment.mActivity as? LoginActivity)?.onChangeFragment(to)
        }
    }

    /**
     * Only verify == 0 hides the email-code button; any other value, including unexpected ones,
     * shows it. This reads loginConfigV2, not the registerConfigV2 used by the button's click
     * handler.
     */
    private fun updateButtonVisibilityAndNavigation() {
        val loginConfig = RegisterConfigManager.loginConfigV2
        // 邮箱验证码按钮显示逻辑：verify=0时隐藏
        if (loginConfig.mail.verify == 0) {
            // 隐藏邮箱验证码按钮
            bt_login_mail_code.gone()
        } else {
            // 显示邮箱验证码按钮
            bt_login_mail_code.visible()
        }
    }


    private fun performLogin() {
        // Re-validates at click time with password errors shown; because of short-circuiting, the
        // email regex is not tested when the password fails, and the cached registration result is
        // not consulted here.
        if (checkPassword() && RegexUtils.isMatch(getEmailRegex(), et_account.text.toString())) {
            val account = et_account.text.toString()
            val password = et_pwd.text.toString()

            // Disabled to block repeat submits until renderLoginFail or renderBtnEnable turns the
            // button back on.
            bt_login.isEnabled = false
            getPresenter().subLoginByAccount(account, password, "mail", null)
        }
    }

    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        // Only the phone argument is used; it is ignored when remember me is checked, so a
        // remembered email is not overwritten.
        phone?.let {
            // 只有在未记住账号时才填充
            if (!cb_remember_me.isChecked) {
                et_account.setText(it)
            }
        }
    }

    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(et_account)
    }

    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        // Codes 602 and 902 go to the host's error dialog, 603 runs the presenter's inviteCodeOp
        // and then re-runs the silent checks, and any other code shows a toast.
        when (code) {
            602 -> showErrodialog(msg)
            603 -> (getPresenter() as RetrofitPresenter).inviteCodeOp {
                    checkAccount(showError = false) { result ->
                        val passwordValid = checkPassword(showError = false)
                        bt_login.isEnabled = (result && passwordValid)
                    }
            }
            902 -> showErrodialog(msg)
            else -> ToastUtil.showShort(msg)
        }
        // Re-enabled for every failure code; for 603 the later callback may disable the button
        // again if the checks fail.
        bt_login.isEnabled = true
    }

    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)

        // 登入成功後保存賬號
        saveAccountIfRemembered()

        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().getLastPhone() ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity, url, isAdded)

        // After one second the activity is finished, unless the fragment was detached during the
        // delay.
        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch

            mActivity.finish()
        }
    }

    /**
     * Shows the message and closes the activity immediately, with no delay.
     */
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        // Falls back to the typed email when the server returns no phone.
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", et_account.text.toString())
        } else {
            SPUtils.put("login", "phone", phone)
        }
        SPUtils.put("login", "login_type", 0)
        mActivity.startActivity<RegisterInfoActivity>("extraUrl" to url, "extraType" to true)

        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch

            mActivity.finish()
        }
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
        // Mail登入不處理微信登入
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    /**
     * Reads the host's mUrl, or null when the host is not a LoginActivity.
     */
    val url: String?
        get() = (mActivity as? LoginActivity)?.mUrl

    /**
     * Returns false when the host is not a LoginActivity; the same applies to isUnfreezeSuccess.
     */
    val isSwitch: Boolean
        get() = (mActivity as? LoginActivity)?.isSwitchAccount ?: false

    val isSecondLogin: Boolean
        get() = false

    val isUnfreezeSuccess: Boolean
        get() = (mActivity as? LoginActivity)?.isUnfreezeSuccess ?: false

    /**
     * When switching accounts, keeps a remembered email but always clears the password; without
     * remember me, both fields are emptied.
     */
    fun setSwitch() {
        if (cb_remember_me.isChecked) {
            et_pwd?.setText("")
        } else {
            et_account?.setText("")
            et_pwd?.setText("")
        }
    }

    private fun showErrodialog(msg: String) {
        (mActivity as? LoginActivity)?.showErroDialog(msg)
    }

    // ==================== 記住帳號功能 ====================

    /**
     * 載入記住帳號狀態
     */
    private fun loadRememberMeState() {
        // Defaults to true when the flag was never stored, so on first use the box starts checked.
        val rememberMe = SPUtils.get("login", "remember_me", true)
        cb_remember_me.isChecked = rememberMe

        if (rememberMe) {
            val savedMail = SPUtils.get("login", "saved_mail", "")
            val savedAccountType = SPUtils.get("login", "saved_account_type", "")
            val savedPwd = SPUtils.get("login", "saved_pwd_mail", "")

            // Fills the email and the saved password only when a non-empty email was stored;
            // otherwise the fields are left as they are.
            if (savedMail!!.isNotEmpty()) {
                // 自動填充保存的郵箱
                et_account.setText(savedMail)
                et_pwd.setText(savedPwd)
                et_account.setSelection(savedMail.length)
                Mloger.d("LoginMail", "已回填保存的郵箱: $savedMail")
            }
        }
    }

    /**
     * 更新記住帳號勾選狀態
     */
    private fun updateRememberMeCheckboxState() {
        // Uses the same default of true as loadRememberMeState.
        val rememberMe = SPUtils.get("login", "remember_me", true)
        cb_remember_me.isChecked = rememberMe
    }

    /**
     * 清除保存的帳號
     */
    private fun clearSavedAccount() {
        // Blanks every saved login value for mail and also turns the flag off, so the next load
        // does not prefill anything.
        SPUtils.put("login", "saved_mail", "")
        SPUtils.put("login", "saved_account_type", "")
        SPUtils.put("login", "saved_pwd_mail", "")
        SPUtils.put("login", "remember_me", false)
        Mloger.d("LoginMail", "已清除保存的帳號")
    }

    /**
     * 保存記住的帳號（登入成功後調用）
     */
    private fun saveAccountIfRemembered() {
        // When checked, the values are saved only if the email is non-empty; an empty email leaves
        // the stored values untouched. When unchecked, everything saved is cleared.
        if (cb_remember_me.isChecked) {
            val mail = et_account.text.toString()
            val pwd = et_pwd.text.toString()

            if (mail.isNotEmpty()) {
                SPUtils.put("login", "saved_mail", mail)
                SPUtils.put("login", "saved_account_type", "mail")
                SPUtils.put("login", "saved_pwd_mail", pwd)
                SPUtils.put("login", "remember_me", true)
                Mloger.d("LoginMail", "已保存帳號: $mail")
            }
        } else {
            clearSavedAccount()
        }
    }
}
