/*
 * Drives phone-number registration. The phone, password and invite-code fields are watched as text
 * flows. While input is short, the flows clear errors; once it is long enough, they re-run the
 * checks that decide whether bt_login is enabled. checkAccount asks the presenter whether the
 * number is already registered, caches each answer in checkAccountResult, and reports back through
 * a callback, so the button state is set asynchronously. The presenter's inviteCodeOp decides
 * whether the invite row shows, and the value is kept in mInviteCodeOp, which the phone and
 * password flows read to decide whether the invite code must pass too. bt_login submits through
 * presenter.subRegisterNew, and the render callbacks handle the reply by saving login state and
 * leaving the activity.
 */
package com.jallalia.module.login.ui.login

import android.text.InputType
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.RegisterConfigManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import kotlinx.android.synthetic.main.fragment_regiser_phone_new.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity

class RegisterPhoneNewFragment : BaseLoginFragment() {

    /**
     * Last invite setting received from the presenter. A value of 1 or more makes the phone,
     * password and failure-retry checks also require a valid invite code.
     */
    var mInviteCodeOp = 0
    /**
     * Account-check answers keyed by phone number, where true means the number already has an
     * account. checkAccount fills it, so checking the same number again skips the network.
     */
    private val checkAccountResult = mutableMapOf<String, Boolean>()

    override fun getContentViewId(): Int = R.layout.fragment_regiser_phone_new

    /**
     * Each start gives the phone field focus and moves the cursor behind any existing text, such
     * as a number filled in by setDate.
     */
    override fun onStart() {
        super.onStart()
        et_phone.isFocusable = true
        et_phone.isFocusableInTouchMode = true
        et_phone.requestFocus()
        
        // 设置光标位置到文本末尾
        et_phone.setSelection(et_phone.text?.length ?: 0)
    }
    
    override fun initUI() {
        cl_container.setOnClickListener {
            KeyBoardUtils.hideSoftInput(it)
        }

        // accountFilters restricts what may be typed into the phone field. maxEms only limits the
        // password field's width in ems and does not cap its length.
        et_phone.filters = accountFilters
        et_pwd.maxEms = 16
        
        // 根据注册配置显示或隐藏 tv_toCode
        updateButtonVisibilityAndNavigation()
    }

    override fun initEventAndData() {
        // 手机号实时验证
        et_phone.textChangeFlow().onEach {
            // Below phoneLength characters the field returns to its neutral look and the button is
            // disabled at once, without waiting for the debounce, so shortening the number
            // disables registration straight away.
            if (it.length < phoneLength) {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                bt_login.isEnabled = false
            }
            if (it.isNotEmpty()) {
                iv_account.visible()
            } else {
                iv_account.gone()
            }
        }.filter { 
            // Only full-length numbers pass on, and debounce waits for 300 ms without new text, so
            // a burst of keystrokes leads to a single account check.
            it.length >= phoneLength 
        }.debounce(300).onEach {
            checkAccount { result ->
                if (mInviteCodeOp >= 1) {
                    // When the invite row is required, the code must also pass
                    // checkInviteCode(false), which hides invite errors while the user is editing
                    // the phone.
                    bt_login.isEnabled = result && checkInviteCode(false)
                } else {
                    bt_login.isEnabled = result
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 密码实时验证
        et_pwd.textChangeFlow().onEach {
            // Same pattern as the phone flow, but with a fixed threshold of 8 characters instead
            // of phoneLength.
            if (it.length < 8) {
                tv_pwd_error.text = ""
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
                bt_login.isEnabled = false
            }
        }.filter { 
            it.length >= 8 
        }.debounce(300).onEach {
            // showError=false keeps phone errors quiet while a password is typed, while
            // checkPassword(true) does show password format errors.
            checkAccount(showError = false) { result ->
                val pwd = checkPassword(true)
                if (mInviteCodeOp >= 1) {
                    bt_login.isEnabled = result && pwd && checkInviteCode(false)
                } else {
                    bt_login.isEnabled = result && pwd
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 焦点变化
        et_phone.setOnFocusChangeListener { view, hasBool ->
            if (!hasBool) validatePhoneNumber()
        }
        // Leaving the phone or password field runs the stricter validate functions, which show an
        // error even for an empty field.
        et_pwd.setOnFocusChangeListener { view, hasBool ->
            if (!hasBool) validatePassword()
        }
        // Entering the invite field rechecks the phone with errors shown; leaving it shows any
        // invite-code error.
        et_invite.setOnFocusChangeListener { view, hasBool ->
            if (hasBool) checkAccount() else checkInviteCode()
        }
        et_invite.textChangeFlow().onEach {
            // Same reset-and-disable step as the other fields, with a threshold of 4 characters.
            if (it.length < 4) {
                tv_invite_error.text = ""
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                bt_login.isEnabled = false
            }
        }.filter {
            it.length >= 4
        }.onEach {
            // This flow has no debounce, and it always requires the invite code whatever
            // mInviteCodeOp says, with invite errors shown on every qualifying change.
            checkAccount(false) { result ->
                val pwd = checkPassword(false)
                val invite = checkInviteCode()
                bt_login.isEnabled = result && pwd && invite
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        (presenter as RetrofitPresenter).inviteCodeOp {
            // Runs when the event setup runs and again after a 603 failure, so the invite row
            // always follows the latest setting fetched.
            renderInviteCodeOp(it)
        }
    }

    override fun initViewClick() {
        iv_back.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(10, isBack = true)
        }
        iv_account.setOnDebouncedClickListener {
            et_phone.setText("")
        }
        iv_pwd.setOnClickListener {
            // The two input types are compared as sums of flags. Only the visible-password value
            // switches back to hidden, and any other type switches to visible.
            if (et_pwd.inputType == (InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                iv_pwd.setImageResource(R.drawable.login_pwd_invisble)
            } else {
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                iv_pwd.setImageResource(R.drawable.login_pwd_visible)
            }
            // Changing inputType can move the cursor, so it is placed back at the end of the text.
            et_pwd.setSelection(et_pwd.text.toString().length)
        }
        bt_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            // performRegister submits only after local validation passes; otherwise the tap has no
            // effect beyond hiding the keyboard.
            performRegister()
        }
        bt_login_mail_code.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }
        tv_toCode.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(17)
        }
    }

    /**
     * 根据手机注册配置显示或隐藏 tv_toCode
     */
    private fun updateButtonVisibilityAndNavigation() {
        val config = RegisterConfigManager.getRegisterConfigV2()
        
        // Only a phone.verify value of 1 shows tv_toCode; every other value hides it.
        when (config.phone.verify) {
            1 -> {
                tv_toCode.visible()
            }
            else -> {
                tv_toCode.gone()
            }
        }
    }

    /**
     * 校验手机号输入
     */
    private fun validatePhoneNumber(): Boolean {
        // Checks only for an empty field and a minimum of 11 characters, not the mobile pattern
        // used by checkAccount. For example, a 10-character entry shows the format error and
        // returns false.
        val phone = et_phone.text?.toString() ?: ""
        if (phone.isEmpty()) {
            tv_account_error.text = getString(R.string.setting_plz_input_phone)
            ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            return false
        }
        if (phone.length < 11) {
            tv_account_error.text = getString(R.string.login_account_format_error)
            ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            return false
        }
        tv_account_error.text = ""
        ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
        return true
    }

    /**
     * 校验密码输入
     */
    private fun validatePassword(): Boolean {
        // Checks only for an empty field and a length under 8. The passwordRegex rule is applied
        // separately in checkPassword.
        val password = et_pwd.text?.toString() ?: ""
        if (password.isEmpty()) {
            tv_pwd_error.text = getString(R.string.setting_pwd_cant_empty)
            ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            return false
        }
        if (password.length < 8) {
            tv_pwd_error.text = getString(R.string.setting_pwd_format_error)
            ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            return false
        }
        tv_pwd_error.text = ""
        ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
        return true
    }



    /**
     * 更新注册按钮状态
     */
    private fun updateRegisterButtonState() {
        // Enables the button from length rules alone, without the account, regex or invite checks.
        val phone = et_phone.text?.toString() ?: ""
        val password = et_pwd.text?.toString() ?: ""
        
        val canRegister = phone.isNotEmpty() && password.isNotEmpty() && 
                         phone.length >= 11 && password.length >= 8
        
        bt_login.isEnabled = canRegister
    }



    private fun renderInviteCodeOp(op: Int, needClearText: Boolean = false) {
        // op is stored before the row changes so that later checks see the new setting. The typed
        // invite code is cleared only when needClearText is true, so by default a hidden row keeps
        // its text, which performRegister still sends.
        this.mInviteCodeOp = op
        if (op.toBoolean()) {
            ll_invite.visible()
        } else {
            if (needClearText) et_invite.setText("")
            ll_invite.gone()
        }
    }

    /**
     * block receives true only when the number passes the format checks and has no account. The
     * checks run in this order: empty, shorter than phoneLength (which fails silently),
     * RegexUtils.isMobileSimple, the cached answer, and then the presenter.
     */
    private fun checkAccount(showError: Boolean = true, block: ((result: Boolean) -> Unit)? = null) {
        val phone = et_phone.text?.toString() ?: ""
        if (phone.isEmpty()) {
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_cannot_be_empty)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        if (phone.length < phoneLength) {
            block?.invoke(false)
            return
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        val haveAccount = checkAccountResult[phone]
        // A cached answer is applied without a request. The already-registered message appears
        // even when showError is false.
        if (haveAccount != null) {
            if (haveAccount) {
                tv_account_error.text = getString(R.string.login_account_already_registered)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            } else {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            }
            block?.invoke(haveAccount.not())
            return
        }

        (presenter as RetrofitPresenter).checkAccount(phone, "phone") { hasAccount ->
            checkAccountResult[phone] = hasAccount
            // The answer is cached first. If the field changed while the request was in flight,
            // the check restarts for the current text and this reply is not displayed, so the
            // result for an old number is not shown against a new one.
            if (phone != (et_phone.text?.toString() ?: "")) {
                checkAccount(showError, block)
                return@checkAccount
            }
            if (hasAccount) {
                tv_account_error.text = getString(R.string.login_account_already_registered)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            } else {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            }
            block?.invoke(hasAccount.not())
        }
    }

    /**
     * Empty and regex failures show errors only when showError is true, but a pass always clears
     * the password error display.
     */
    private fun checkPassword(showError: Boolean = true): Boolean {
        val password = et_pwd.text?.toString() ?: ""
        if (password.isEmpty()) {
            if (showError) {
                tv_pwd_error.text = getString(R.string.setting_pwd_cant_empty)
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        if (!RegexUtils.isMatch(passwordRegex, password)) {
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

    /**
     * An empty code fails. An all-'0' code such as "0000" falls through the loop and gets the
     * all-zeros error. For any other code, the loop stops at the first non-'0' character and
     * matches the whole string once against inviteCodeRegex; for example, "0012" stops at index 2.
     */
    private fun checkInviteCode(showError: Boolean = true): Boolean {
        val invite = et_invite.text.toString()
        if (invite.isEmpty()) {
            if (showError) {
                tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_empty)
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        for (i in invite.indices) {
            if (invite[i] == '0') continue
            val result = RegexUtils.isMatch(inviteCodeRegex, invite)
            if (result) {
                tv_invite_error.text = ""
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                if (showError) {
                    tv_invite_error.text = getString(R.string.login_invite_code_format_error)
                    ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
            }
            return result
        }

        if (showError) {
            tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_all_zeros)
            ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
        }
        return false
    }

    private fun performRegister() {
        // Uses validatePhoneNumber and validatePassword, not checkAccount or checkInviteCode. The
        // invite text is sent as it is, with mInviteCodeOp passed as inviteSwitch and vCode left
        // null.
        if (validatePhoneNumber() && validatePassword()) {
            val phone = et_phone.text.toString()
            val password = et_pwd.text.toString()
            val invite = et_invite.text.toString()
            
            // 提交期间禁用按钮
            bt_login.isEnabled = false
            // renderLoginFail and renderBtnEnable are the callbacks here that turn the button back
            // on.
            presenter.subRegisterNew(
                account = phone,
                vCode = null,
                password = password,
                areaCode = getAreaCode().toString(),
                inviteCode = invite,
                inviteSwitch = mInviteCodeOp,
                loginType = "phone"
            )
        }
    }


    /**
     * Only phone is used. A null phone leaves the field untouched, and the other parameters are
     * ignored.
     */
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        phone?.let {
            et_phone.setText(it)
        }
    }

    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(et_phone)
    }

    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        // Every failure re-enables the button first. Codes 602 and 902 open the activity's error
        // dialog, and other codes are shown as a toast.
        bt_login.isEnabled = true
        when (code) {
            602, 902 -> showErrodialog(msg)
            603 -> {
                // 重新请求邀请码配置后再校验账号
                (presenter as RetrofitPresenter).inviteCodeOp {
                    renderInviteCodeOp(it)
                    checkAccount(false) { result ->
                        val pwd = checkPassword(false)
                        if (mInviteCodeOp >= 1) {
                            bt_login.isEnabled = result && pwd && checkInviteCode(false)
                        } else {
                            bt_login.isEnabled = result && pwd
                        }
                    }
                }
            }

            else -> {
                ToastUtil.showShort(msg)
            }
        }
    }

    override fun renderLoginSuss() {
        // Dismisses the shared progress dialog, writes login values to the "login" preferences and
        // hands navigation to AppLockLoginUtils.
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        // Stores the last phone from UserInfoUtils, or an empty string when it is null.
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().lastPhone ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)
        // Finishes the activity after 1000 ms, but only if the fragment is still attached by then.
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }

    override fun rederLoginCheck(msg: String) {
        // Shows the message and closes the activity immediately.
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    override fun renderRegisterInfo(phone: String?) {
        // Saves status 2 here, where renderLoginSuss saves 1. The phone falls back to the field
        // text when the argument is null or empty.
        SPUtils.put("login", "status", 2)
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", et_phone.text.toString())
        } else {
            SPUtils.put("login", "phone", phone)
        }
        SPUtils.put("login", "login_type", 1)
        // Opens RegisterInfoActivity with the activity URL and extraType true, then finishes this
        // activity after the same 1000 ms attached check.
        mActivity.startActivity<RegisterInfoActivity>("extraUrl" to getUrl(), "extraType" to true)
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }

    fun isSecondLogin(): Boolean {
        return false
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    fun isSwitch(): Boolean {
        // Returns false when the host is not a LoginActivity.
        return (mActivity as? LoginActivity)?.isSwitchAccount() ?: false
    }

    fun setSwitch() {
        // Clears both inputs, skipping any field whose view is null.
        et_phone?.setText("")
        et_pwd?.setText("")
    }


    public fun getUrl(): String? {
        // Returns null when the host is not a LoginActivity or when its mUrl is null.
        return (mActivity as? LoginActivity)?.mUrl
    }

    private fun showErrodialog(msg: String) {
        (mActivity as? LoginActivity)?.showErroDialog(msg)
    }
}
