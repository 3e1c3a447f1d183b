/*
 * Runs an email registration screen: the user types an email, asks for a code to be sent to it,
 * enters that code and, when the server setting calls for it, an invite code, then submits
 * registration through the presenter. Three text-change flows, collected in the view lifecycle
 * scope, validate the fields and set whether the code button and the submit button are enabled.
 * mInviteCodeOp comes from the presenter's invite-code setting and decides whether the invite code
 * counts toward enabling submission. Presenter callbacks re-enable the button, show errors, store
 * login state in SPUtils and then open the next screen or close the activity.
 */
package com.jallalia.module.login.ui.login

import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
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
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.fragment_regiser_mail_code.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.startActivity

class RegisterMailCodeFragment : BaseLoginFragment() {

    /**
     * Invite-code setting from the presenter. A value of 1 or more adds a valid invite code to the
     * submit-button condition, and the value is passed on to subRegisterNew. It starts at 0, so
     * the invite code is ignored until the presenter answers.
     */
    private var mInviteCodeOp = 0
    
    private val checkAccountResult = mutableMapOf<String, Boolean>()

    override fun getContentViewId(): Int {
        return R.layout.fragment_regiser_mail_code
    }

    /**
     * Focuses the email field each time the fragment starts and puts the cursor after any existing
     * text, such as an address filled in by setDate. Empty text gives position 0.
     */
    override fun onStart() {
        super.onStart()
        et_mail.isFocusable = true
        et_mail.isFocusableInTouchMode = true
        et_mail.requestFocus()
        et_mail.setSelection(et_mail.text?.length ?: 0)
    }

    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true
        // A tap on the background outside the inputs hides the soft keyboard.
        cl_container.setOnClickListener {
            KeyBoardUtils.hideSoftInput(it)
        }
        // 使用郵箱特定的過濾器
        et_mail.filters = getEmailFilters()
        // 使用驗證碼特定的過濾器
        et_verification_code.filters = getVerificationCodeFilter()
        // 初始化 VerifyCodeBtn 的郵箱模式
        tv_verification_code.setRegionId(getAreaCode().toString())
        tv_verification_code.setLimit(getEmailLength())
        setupVerificationCodeListeners()
    }

    override fun initEventAndData() {
        // The clear icon appears only when the field gains focus while holding text. Losing focus
        // leaves the icon as it was.
        et_mail.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && et_mail.text.isNotEmpty()) {
                iv_account.visible()
            } else if (hasFocus) {
                iv_account.gone()
            }
        }
        et_verification_code.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // 獲取焦點時，顯示帳號錯誤（如果有的話）
                checkEmail()
            } else {
                // 失去焦點時，顯示驗證碼錯誤（如果有的話）
                checkVerificationCode()
            }
        }
        // checkAccount shows email errors but, unlike checkEmail, never clears an error that is
        // already shown when the email is valid.
        et_invite.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // 獲取焦點時，顯示帳號錯誤（如果有的話）
                checkAccount()
            } else {
                // 失去焦點時，顯示邀請碼錯誤（如果有的話）
                checkInviteCode()
            }
        }
        // The clear icon follows every edit, even invalid ones. Text that does not match the email
        // regex disables both buttons at once. Only text that matches, after a 300 ms pause in
        // typing, reaches the button-state checks.
        et_mail.textChangeFlow()
            .onEach {
                if (it.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
                if (!RegexUtils.isMatch(getEmailRegex(), it.toString())) {
                    tv_verification_code.isEnabled = false
                    bt_login.isEnabled = false
                }
            }
            .filter { RegexUtils.isMatch(getEmailRegex(), it.toString()) }
            .debounce(300)
            .onEach {
                // checkEmail runs with errors shown, so a valid address clears any earlier error
                // text and red border. It reads the field again rather than the emitted value.
                checkEmail {
                    if (it) {
                        tv_verification_code.setVerifyMail(et_mail.text.toString())
                    }
                    tv_verification_code.isEnabled = it
                    val vc = checkVerificationCode(false)
                    val ic = checkInviteCode(false)
                    // Example: mInviteCodeOp is 1, the email and code are valid and the invite
                    // field is empty, so ic is false and submit stays disabled.
                    if (mInviteCodeOp >= 1) {
                        bt_login.isEnabled = it && vc && ic
                    } else {
                        bt_login.isEnabled = it && vc
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // An empty code disables submit at once. A non-empty code shorter than
        // getVerificationCodeLength() leaves the button as it is.
        et_verification_code.textChangeFlow()
            .onEach {
                if (it.isEmpty()) {
                    bt_login.isEnabled = false
                }
            }
            .filter { it.length >= getVerificationCodeLength() }
            .onEach {
                // The email is checked silently, so typing the code never shows email errors.
                checkEmail(false) {
                    val vc = checkVerificationCode(true)
                    if (mInviteCodeOp >= 1) {
                        bt_login.isEnabled = it && vc && checkInviteCode(false)
                    } else {
                        bt_login.isEnabled = it && vc
                    }
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // With fewer than 4 characters, the invite error and border are reset and submit is
        // disabled. From 4 characters on, the code is checked with errors shown.
        et_invite.textChangeFlow()
            .onEach {
                if (it.length < 4) {
                    tv_invite_error.text = ""
                    ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                }
            }
            .filter { it.length >= 4 }
            .onEach {
                checkAccount(false) {
                    val vc = checkVerificationCode(true)
                    val ic = checkInviteCode(true)
                    // This path requires a valid invite code whatever mInviteCodeOp is.
                    bt_login.isEnabled = it && vc && ic
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        (presenter as RetrofitPresenter).inviteCodeOp {
            renderInviteCodeOp(it)
        }
    }

    /**
     * Stores the setting and shows the invite row when it converts to true. isOp is set only by
     * the 603 retry path, where the row is hidden and its text is cleared, so an old invite code
     * is not sent with the next submission.
     */
    private fun renderInviteCodeOp(inviteCodeOp: Int, isOp: Boolean = false) {
        mInviteCodeOp = inviteCodeOp
        if (inviteCodeOp.toBoolean()) {
            ll_invite.visible()
        } else {
            if (isOp) {
                et_invite.setText("")
            }
            ll_invite.gone()
        }
    }

    override fun initViewClick() {
        iv_back.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_mail)
            (mActivity as? LoginActivity)?.onChangeFragment(9, isBack = true)
        }
        iv_account.setOnDebouncedClickListener {
            et_mail.setText("")
        }
        // Passes the current email to the code button and asks it to send a code to that address.
        // The outcome comes back through the listeners registered in
        // setupVerificationCodeListeners.
        tv_verification_code.setOnClickListener {
            tv_verification_code.setMail(et_mail.text.toString())
            tv_verification_code.requestMailCode(et_mail.text.toString(), 16)
        }
        bt_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_verification_code)
            performRegister()
        }
        bt_login_mail_code2.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_mail)
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }
        tv_forget4.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_mail)
            (mActivity as? LoginActivity)?.onChangeFragment(19)
        }
    }

    /**
     * Checks that the email is not empty and then that it matches getEmailRegex(), and reports the
     * result to block right away. showError decides whether the error text and the red ll_phone
     * border are set, or cleared on success. Example: "abc" fails the regex, shows the format
     * error and calls block(false).
     */
    private fun checkEmail(showError: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        val account = et_mail.text?.toString() ?: ""
        if (account.isEmpty()) {
            if (showError) {
                tv_account_error.text = getString(R.string.hint_mail)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        if (!RegexUtils.isMatch(getEmailRegex(), account)) {
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        if (showError) {
            tv_account_error.text = ""
            ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
        }
        block?.invoke(true)
    }

    /**
     * Runs the same two checks as checkEmail and logs each step. On success it only calls
     * block(true) and leaves the error views untouched.
     */
    private fun checkAccount(showError: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        val account = et_mail.text?.toString() ?: ""
        Mloger.d("LoginMailCode", "checkAccount 開始檢查: '$account'")
        if (account.isEmpty()) {
            Mloger.d("LoginMailCode", "帳號為空")
            if (showError) {
                tv_account_error.text = getString(R.string.hint_mail)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        if (!RegexUtils.isMatch(getEmailRegex(), account)) {
            Mloger.d("LoginMailCode", "郵箱格式不正確: '$account'")
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        block?.invoke(true)
    }

    /**
     * Returns true only for non-empty text that matches getVerificationCodeRegex(). It changes no
     * views.
     */
    fun checkVerificationCode(showError: Boolean = true): Boolean {
        val verificationCode = et_verification_code.text.toString()
        if (verificationCode.isEmpty()) {
            return false
        }
        if (!RegexUtils.isMatch(getVerificationCodeRegex(), verificationCode)) {
            return false
        }
        return true
    }

    /**
     * A single dialog that is built on first use and reused for later busy or limited errors.
     */
    private var mErroDialog: ConfirmCancelDialog? = null
    private fun setupVerificationCodeListeners() {
        // 設置錯誤監聽器
        tv_verification_code.setObtainErroListener {code, error ->
            // 根據錯誤碼來決定顯示模式
            if (code == VerifyCodeApi.CODE_SMS_BUSY || code == VerifyCodeApi.CODE_SMS_LIMITED) {
                showVerifyCodeErrorDialog(code, error)
            } else if (!TextUtils.isEmpty(error)) {
                ToastUtil.showShort(error)
            }
        }

        // 設置驗證碼錯誤監聽器
        tv_verification_code.setCodeErrorListener { error ->
            ToastUtil.showShort(error)
        }

        // 設置封禁錯誤監聽器
        tv_verification_code.setBannedErrorListener { m, error ->
            m?.let {
                renderBanned(it)
            } ?: run {
                ConfirmDialog()
                    .setTitle(error)
                    .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                    .show(mActivity)
            }
        }

        // 設置驗證碼發送成功監聽器
        tv_verification_code.setCodeSussListener {
            // After a code is sent, focus moves to the code field and the keyboard opens so the
            // user can type the code at once.
            et_verification_code.isFocusable = true
            et_verification_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_verification_code)
        }
    }

    private fun showVerifyCodeErrorDialog(code: Int, error: String) {
        if (mErroDialog==null) {
            mErroDialog = ConfirmCancelDialog()
                .setTitle(getString(com.jallalia.module.setting.R.string.setting_code_send_too_fast))
                .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                .setOutCancel(false) as ConfirmCancelDialog
        }

        // The message is chosen by code. A code other than busy or limited falls back to the
        // passed error text.
        val msg =
            if (code == VerifyCodeApi.CODE_SMS_BUSY)
                getString(com.jallalia.module.setting.R.string.setting_unreceive_than_plz_check)
            else if (code == VerifyCodeApi.CODE_SMS_LIMITED)
                getString(com.jallalia.module.setting.R.string.setting_be_limit_plz_switch_login)
            else
                error
        mErroDialog
            ?.setContent(msg)
            ?.setCancel(getString(com.jallalia.module.setting.R.string.setting_close))
            ?.setConfirm(getString(com.jallalia.module.setting.R.string.setting_look_reason))
            ?.setConfirmListener {
                AroUtils.goCodeReasonActivity()
            }
        mErroDialog?.show(childFragmentManager)
    }

    /**
     * Empty input gives the "cannot be empty" error. The loop stops at the first character that is
     * not '0' and then validates the whole string against getInviteCodeRegex(). If it finds none,
     * the input was all zeros. Example: "000" gives the all-zeros error, and "0A12" stops at index
     * 1 and lets the regex decide. The success branch clears the error styling even when showError
     * is false.
     */
    fun checkInviteCode(showError: Boolean = true): Boolean {
        val inviteCode = et_invite.text.toString()
        if (inviteCode.isEmpty()) {
            if (showError) {
                tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_empty)
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        for (i in 0 until inviteCode.length) {
            if (inviteCode[i]!='0') {
                if (!RegexUtils.isMatch(getInviteCodeRegex(), inviteCode)) {
                    if (showError) {
                        tv_invite_error.text = getString(R.string.login_invite_code_format_error)
                        ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                    }
                        return false
                } else {
                    tv_invite_error.text = ""
                    ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    return true
                }
            }
        }
        if (showError) {
            tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_all_zeros)
            ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
        }
        return false
    }

    /**
     * Checks the email and the code with errors shown. If both pass, the button is disabled to
     * block repeat taps and the request is sent. The invite text is sent as typed without being
     * checked here, and it is empty when the row was hidden on the 603 path.
     */
    private fun performRegister() {
        checkEmail(true) {
            val verificationCodeValid = checkVerificationCode(true)
            
            if (it && verificationCodeValid) {
                val mail = et_mail.text.toString()
                val verificationCode = et_verification_code.text.toString()
                val invitation = et_invite.text.toString()
                bt_login.isEnabled = false
                presenter.subRegisterNew(
                    mail, verificationCode, null,
                    areaCode.toString(), invitation,
                    mInviteCodeOp, "mail"
                )
            } else {
                // On failed validation the button is re-enabled so the user can correct the input
                // and retry.
                bt_login.isEnabled = true
            }
        }
    }

    /**
     * Only the first argument is used. It pre-fills the email field, and region, limit and type
     * are ignored here.
     */
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        phone?.let {
            et_mail.setText(it)
        }
    }

    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(et_mail)
    }

    /**
     * Every failure re-enables the button so the user can retry. For 603 the invite-code setting
     * is fetched again and applied, and the button is re-evaluated from the email, the code and,
     * when required, the invite code.
     */
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        bt_login.isEnabled = true
        // 602 and 902 open the host activity's error dialog, and any other code is shown as a
        // toast.
        when (code) {
            602 -> {showErrodialog(msg)}
            603 -> {
                // 獲取邀請碼設置狀態
                (presenter as RetrofitPresenter).inviteCodeOp { op ->
                    renderInviteCodeOp(op, true)
                    // If this callback runs after the method returns, its result replaces the
                    // enabled state set at the end of the method.
                    checkAccount(false) {
                        val vc = checkVerificationCode()
                        if (mInviteCodeOp >= 1) {
                            bt_login.isEnabled = it && vc && checkInviteCode(false)
                        } else {
                            bt_login.isEnabled = it && vc
                        }
                    }
                }
            }
            902 -> {showErrodialog(msg)}
            else -> ToastUtil.showShort(msg)
        }
        bt_login.isEnabled = true
    }

    /**
     * Closes the progress dialog and records a completed login: type 1, status 1 and the last
     * phone, or an empty string when there is none. It then routes to the main screen or lock
     * setup.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        SPUtils.put("login","login_type",1)
        SPUtils.put("login", "status", 1)
        SPUtils.put("login","second_phone",UserInfoUtils.getInstance().lastPhone ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)
        mLaunch(mMain) {
            mDelay(1000)
            // The delay lets the next screen open before the login activity finishes, and the
            // isAdded check keeps a detached fragment from touching mActivity.
            if (!isAdded) return@mLaunch
            mActivity.finish()
        }
    }

    /**
     * Shows the server message and closes the login activity.
     */
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    /**
     * Records status 2 and saves the phone the server returned under "phone", or the typed email
     * when none is given. It then opens the registration-info screen with the URL and finishes
     * this activity after a 1 s delay.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", et_mail.text.toString())
        } else {
            SPUtils.put("login","phone",phone)
        }
        SPUtils.put("login","login_type",1)
        mActivity.startActivity<RegisterInfoActivity>("extraUrl" to getUrl(), "extraType" to true)
        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        }
    }

    /**
     * Lets the presenter re-enable submission after a request ends without a success or failure
     * callback.
     */
    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    fun getUrl(): String? {
        // Returns null when the host is not a LoginActivity.
        return (mActivity as? LoginActivity)?.mUrl
    }

    /**
     * 獲取登入頁面切換標誌
     */
    fun isSwitch(): Boolean {
        // Returns false when the host is not a LoginActivity.
        return (mActivity as? LoginActivity)?.isSwitchAccount ?: false
    }

    /**
     * 獲取解凍成功標誌
     */
    fun isUnfreezeSuccess(): Boolean {
        return (mActivity as? LoginActivity)?.isUnfreezeSuccess ?: false
    }
    /**
     * Clears the email and code fields, which also runs their text-change flows.
     */
    fun setSwitch() {
        et_mail?.setText("")
        et_verification_code?.setText("")
    }

    /**
     * Nothing is shown when the host is not a LoginActivity.
     */
    private fun showErrodialog(errMsg: String) {
        (mActivity as? LoginActivity)?.showErroDialog(errMsg)
    }

    fun isSecondLogin(): Boolean {
        // Always returns false for this screen.
        return false
    }
}
