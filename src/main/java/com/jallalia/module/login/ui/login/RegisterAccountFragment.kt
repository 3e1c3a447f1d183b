/*
 * Drives the account-registration screen: it validates the account, password and invite code as
 * the user types, enables the register button only when every required field passes, and submits
 * the registration through the presenter. Each input's text flow feeds a checker, and all three
 * checkers end by setting the shared button state. The account check is asynchronous: it asks the
 * presenter whether the account is already registered and caches the answer per account string in
 * checkAccountResult. Whether the invite code is required comes from the presenter's invite
 * option, stored in mInviteCodeOp, which later checks read. Presenter callbacks then handle
 * failure, success and the extra profile step.
 */
package com.jallalia.module.login.ui.login

import android.text.InputFilter
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import kotlinx.android.synthetic.main.fragment_register_account.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity

/**
 * 账号注册UI
 */
class RegisterAccountFragment : BaseLoginFragment() {

    /**
     * Maps each account string already asked about to whether the server reported it as
     * registered, so retyping a known account skips the request; entries are never removed while
     * the fragment lives.
     */
    private val checkAccountResult = mutableMapOf<String, Boolean>()

    // 邀请码选项，非0时显示邀请码输入框
    private var mInviteCodeOp = 0


    override fun getContentViewId(): Int = R.layout.fragment_register_account

    /**
     * Runs on every start, so returning to the screen puts focus back on the account field with
     * the caret after the existing text.
     */
    override fun onStart() {
        super.onStart()
        et_account.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            setSelection(et_account.text?.length ?: 0)
        }
    }

    override fun initUI() {
        // Sets a flag on the offline manager when this screen is built.
        IMOfflineManager.getInstance().hasLoginStep = true
        cl_container.setOnClickListener {
            KeyBoardUtils.hideSoftInput(it)
        }
        // 设置最大输入内容
        val emailFilter = arrayOf<InputFilter>(InputFilter.LengthFilter(emailLength))
        // Caps the account field at emailLength characters, which matches the account flow's
        // filter so over-long text never reaches the check.
        et_account.filters = emailFilter

        // setMaxEms limits the field's width in ems, not the number of characters that can be
        // typed.
        et_pwd.setMaxEms(16)
    }

    override fun initEventAndData() {
        // Gaining focus on the account field only toggles the clear icon; leaving it runs no
        // check.
        et_account.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (et_account.text.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
        }
        // Moving into the password field validates the account with errors shown, and leaving it
        // validates the password, so problems surface when the user moves between fields.
        et_pwd.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkAccount()
            } else {
                checkPassword()
            }
        }

        et_invite.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkAccount()
            } else {
                checkInviteCode()
            }
        }

        //账号输入监听 过滤器 响应处理
        et_account.textChangeFlow()
                .onEach {
                    // 控制x号的显示
                    if (it.isNotEmpty()) {
                        iv_account.visible()
                    } else {
                        iv_account.gone()
                    }
                }
                .filter { it.length <= emailLength }
                .debounce(300)
                .onEach {
                    // The account is checked with its error shown, while password and invite code
                    // are checked silently so their messages are not disturbed; the invite result
                    // only counts when the invite option is 1 or more.
                    checkAccount(true) { accountResult ->
                        val pwdResult = checkPassword(false)
                        val inviteRet = checkInviteCode(false)
                        if (mInviteCodeOp >= 1) {
                            bt_login.isEnabled = accountResult && pwdResult && inviteRet
                        }else{
                            bt_login.isEnabled = accountResult && pwdResult
                        }
                    }
                }.launchIn(viewLifecycleOwner.lifecycleScope)


        // 密码输入监听 过滤器 响应处理
        et_pwd.textChangeFlow()
                .onEach {
                    // 控制输入少于8位的回复常态
                    if (it.length < 8) {
                        // Below 8 characters the password error is cleared and the button disabled
                        // without validating, so a half-typed password shows no error.
                        tv_pwd_error.text = ""
                        ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
                        bt_login.isEnabled = false
                    }
                }
                .filter { it.length >= 8 }
                .debounce(300)
                .onEach {
                    // Runs 300 ms after the last edit of a password of 8 or more characters; only
                    // the password shows its error here.
                    checkAccount(false) { accountResult ->
                        val pwdResult = checkPassword(true)
                        if (mInviteCodeOp >= 1) {
                            bt_login.isEnabled = accountResult && pwdResult && checkInviteCode(false)
                        }else{
                            bt_login.isEnabled = accountResult && pwdResult
                        }
                    }
                }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 邀请码输入监听 过滤器 响应处理
        et_invite.textChangeFlow()
                .onEach {
                    // 控制输入少于4位的回复常态
                    if (it.length < 4) {
                        // Below 4 characters the invite error is cleared and the button disabled;
                        // unlike the other fields, this flow has no debounce.
                        tv_invite_error.text = ""
                        ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                        bt_login.isEnabled = false
                    }
                }
                .filter { it.length >= 4 }
                .onEach {
                    // The button here always requires the invite code to pass, whatever the invite
                    // option.
                    checkAccount(false) { accountResult ->
                        val pwdResult = checkPassword(false)
                        val inviteRet = checkInviteCode(true)
                        bt_login.isEnabled = accountResult && pwdResult && inviteRet
                    }
                }.launchIn(viewLifecycleOwner.lifecycleScope)

        //查看登录用户是否需要邀请
        (presenter as RetrofitPresenter).inviteCodeOp { renderInviteCodeOp(it) }
    }

    /**
     * cleanInviteCode 为true时，隐藏邀请码输入框的同时清空已输入的邀请码
     */
    private fun renderInviteCodeOp(inviteCodeOp: Int, cleanInviteCode: Boolean = false) {
        // Stores the option first, because the text flows and the 603 handler read mInviteCodeOp
        // to decide whether the invite code is required.
        mInviteCodeOp = inviteCodeOp
        if(mInviteCodeOp.toBoolean()){
            ll_invite.visible()
        }else {
            if (cleanInviteCode) {
                // Clearing the text stops a hidden, stale code from being sent by performRegister.
                et_invite.setText("")
            }
            ll_invite.gone()
        }

    }

    override fun initViewClick() {

        iv_back.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_account)
            (mActivity as? LoginActivity)?.onChangeFragment(10, isBack = true)
        }

        iv_account.setOnDebouncedClickListener {
            et_account.setText("")
        }

        // 145 is the text input class with the visible-password variation and 129 the text class
        // with the password variation, so each tap flips between showing and masking the password.
        iv_pwd.setOnClickListener {
            if (et_pwd.inputType == 145) {
                et_pwd.inputType = 129
                iv_pwd.setImageResource(R.drawable.login_pwd_invisble)
            } else {
                et_pwd.inputType = 145
                iv_pwd.setImageResource(R.drawable.login_pwd_visible)
            }
            // Changing inputType moves the caret, so it is put back at the end of the text.
            et_pwd.setSelection(et_pwd.text.toString().length)
        }

        // 注册账号
        bt_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_account)
            performRegister()
        }

        bt_register5.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_account)
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }
    }

    /**
     * Reports through block, never by return, because an uncached account needs a server call;
     * block receives true only for an account of at least 6 characters the server says is not
     * registered. Example: "abc" fails the length check at once, while "abcdef" is looked up in
     * the cache or on the server.
     */
    private fun checkAccount(showError: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        val account = et_account.text?.toString() ?: ""
        if (account.isEmpty()) {
            if(showError) {
                tv_account_error.text = getString(R.string.hint_input_account)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        if (account.length < 6) {
            if(showError) {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        // A cached true means the account is taken, so it counts as a failure; a cached false
        // means it is free.
        val cachedResult = checkAccountResult[account]
        if (cachedResult != null) {
            if (cachedResult) {
                if(showError) {
                    tv_account_error.text = getString(R.string.login_account_already_registered)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                block?.invoke(false)
            } else {
                if(showError){
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                }
                block?.invoke(true)
            }
            return
        } else {

            (presenter as RetrofitPresenter).checkAccount(account, "login_account") { isRegistered ->
                checkAccountResult[account] = isRegistered
                // If the user edited the field while the request was out, the check reruns for the
                // current text; the answer just stored lets a later return to this account skip
                // the request.
                if (account != (et_account.text?.toString() ?: "")) {
                    checkAccount(showError, block)
                    return@checkAccount
                }
                if (isRegistered) {
                    tv_account_error.text = getString(R.string.login_account_already_registered)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                } else {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                }
                block?.invoke(!isRegistered)
            }
        }
    }


    /**
     * Returns whether the password is non-empty and matches passwordRegex; on success it clears
     * the error state even when showError is false.
     */
    fun checkPassword(showError: Boolean = true): Boolean {
        val password = et_pwd.text?.toString() ?: ""
        //检查密码
        if (password.isEmpty()) {
            if(showError) {
                tv_pwd_error.text = getString(R.string.setting_pwd_cant_empty)
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        if (!RegexUtils.isMatch(passwordRegex, password)) {
            if(showError) {
                tv_pwd_error.text = getString(R.string.setting_pwd_format_error)
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        tv_pwd_error.text = ""
        ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
        return true


    }

    /**
     * Rejects an empty code, then a code made only of '0' characters (for example "0000"), then
     * anything not matching inviteCodeRegex; the all-zeros test stops at the first other
     * character.
     */
    fun checkInviteCode(showError: Boolean = true): Boolean {
        val inviteCode = et_invite.text.toString()
        //检查邀请码
        if (inviteCode.isEmpty()) {
            if(showError) {
                tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_empty)
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        var haveValue = false
        for (c in inviteCode) {
            if (c != '0') {
                haveValue = true
                break
            }
        }
        if (!haveValue) {
            if(showError) {
                tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_all_zeros)
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        if (!RegexUtils.isMatch(inviteCodeRegex, inviteCode)) {
            if(showError) {
                tv_invite_error.text = getString(R.string.login_invite_code_format_error)
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        tv_invite_error.text = ""
        ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
        return true
    }

    /**
     * Only the password is re-checked before sending; the account and invite code rely on the
     * button having been enabled by the text flows.
     */
    private fun performRegister() {
        KeyBoardUtils.hideSoftInput(et_account)

        if (!checkPassword()) {
            return
        }

        //注册请求接口,设置密码
        val phone = et_account.text.toString()
        val password = et_pwd.text.toString()
        val inviteCode = et_invite.text.toString()
        // Disabled to block repeat taps while the request runs; renderLoginFail and
        // renderBtnEnable turn it back on.
        bt_login.isEnabled = false
        // The second argument is passed as null, and the invite code is sent together with the
        // current option value.
        presenter.subRegisterNew(phone, null, password, areaCode.toString(),inviteCode,mInviteCodeOp, "login_account")
    }

    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        // Only the phone is used, and only when it is non-null; the other parameters are ignored.
        phone?.also { et_account.setText(it) }
    }


    /**
     * 显示键盘
     */
    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(et_account)
    }


    /**
     * Re-enables the button first so the user can retry after any failure code.
     */
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        bt_login.isEnabled = true
        when (code) {
            // Codes 602 and 902 show the message in the activity's error dialog; codes without a
            // case are shown as a short toast.
            602, 902 ->{
                showErrodialog(msg)
            }
            // For 603 the invite option is queried again and applied, and the button is recomputed
            // from the account, the password and, when the option is on, the invite code.
            603 -> {
                (presenter as RetrofitPresenter).inviteCodeOp { inviteCodeOp ->
                    renderInviteCodeOp(inviteCodeOp, true)
                    checkAccount(false) { accountResult ->
                        val pwdResult = checkPassword(false)
                        if (mInviteCodeOp >= 1) {
                            bt_login.isEnabled = accountResult && pwdResult && checkInviteCode(false)
                        }else{
                            bt_login.isEnabled = accountResult && pwdResult
                        }
                    }
                }
            }
            else -> ToastUtil.showShort(msg)
        }
    }

    /**
     * 登录成功
     */
    override fun renderLoginSuss() {
        // On success the progress dialog is dismissed and the login state is saved: login type 1,
        // status 1, and the user's last phone.
        ProgressDialog.getInstance().dismiss()
        val loginSucces = getString(R.string.login_succese)
        ToastUtil.showSendSucceseShort(loginSucces)
        KeyBoardUtils.hideSoftInput(bt_login)
        // 登录类型：账号登录
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().lastPhone ?: "")
        // The finish is delayed by 1000 ms so the next screen can open first, and it is skipped if
        // the fragment is no longer attached.
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }


    //登录检查提示后关闭页面
    override fun rederLoginCheck(msg: String) {
        // Shows the message and closes the activity right away.
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    /**
     * Saves status 2 and the phone for the profile step, using the account text when the server
     * returns no phone, then opens RegisterInfoActivity with the URL and finishes this activity
     * after 1000 ms.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", et_account.text.toString())
        } else {
            SPUtils.put("login", "phone", phone)
        }
        SPUtils.put("login", "login_type", 1)
        mActivity.startActivity<RegisterInfoActivity>("extraUrl" to getUrl(), "extraType" to true)
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }


    /**
     * Lets the presenter re-enable the button without a full failure path.
     */
    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }


    /**
     * Each LoginActivity accessor falls back to false or null when the fragment is not hosted by a
     * LoginActivity.
     */
    fun isSwitch(): Boolean {
        return (mActivity as? LoginActivity)?.isSwitchAccount() ?: false
    }

    fun isUnfreezeSuccess(): Boolean {
        return (mActivity as? LoginActivity)?.isUnfreezeSuccess() ?: false

    }

    /**
     * Safe calls keep this harmless when the views are not available.
     */
    fun setSwitch() {
        et_account?.setText("")
        et_pwd?.setText("")
    }

    fun getUrl(): String? = (mActivity as? LoginActivity)?.mUrl

    private fun showErrodialog(msg: String) {
        (mActivity as? LoginActivity)?.showErroDialog(msg)
    }

    fun isSecondLogin(): Boolean {
        // Always false on this screen.
        return false;
    }

}
