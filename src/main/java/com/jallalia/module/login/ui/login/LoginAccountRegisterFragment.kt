/*
 * Runs the phone-number registration screen of the login flow. The user enters a phone number,
 * requests an SMS code, types the code and, when required, an invite code, then submits everything
 * to the presenter. Text-change flows on the three fields drive validation. The phone check asks
 * the presenter whether the number is registered and caches each answer. Every path that validates
 * recomputes whether bt_login is enabled from all three checks. Whether an invite code is needed
 * comes from the presenter at start, from EventLoginInviteCodeOp events and again after failure
 * code 603. Results come back through the overridden render callbacks, which store login state in
 * SPUtils and finish the activity after a delay.
 */
package com.jallalia.module.login.ui.login

import android.text.TextUtils
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.jallalia.im.basic.event.EventLoginInviteCodeOp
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
import com.jallalia.lib.utlis.EventBusUtils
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
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_login_account_reigster.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class LoginAccountRegisterFragment : BaseLoginFragment() {

    /**
     * Invite-code switch read through toBoolean(). While it is off, the invite row is hidden and
     * checkInviteCode passes without looking at the field. It starts at 0 until renderInviteCodeOp
     * sets it.
     */
    private var mInviteCodeOp = 0
    /**
     * Server answers keyed by phone number, where true means already registered. A second check of
     * the same number reuses the stored answer instead of calling the presenter again. Entries are
     * never removed here, so an answer lasts for the fragment's lifetime.
     */
    private val checkAccountResult = mutableMapOf<String, Boolean>()

    /**
     * Created on the first busy or limited SMS error and then reused. Later errors only replace
     * its content, cancel and confirm texts and its confirm listener.
     */
    private var mErroDialog: ConfirmCancelDialog? = null

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_account_reigster
    }

    override fun onStart() {
        super.onStart()
        et_phone.isFocusable = true
        et_phone.isFocusableInTouchMode = true
        et_phone.requestFocus()
        // Each start puts the cursor after any existing phone text, so returning to the screen
        // continues the number instead of inserting before it.
        et_phone.setSelection(et_phone.text?.length ?: 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initUI, so events stop arriving once the view and its
        // synthetic widgets are gone.
        EventBusUtils.unregister(this)
    }

    override fun initUI() {
        EventBusUtils.register(this)
        IMOfflineManager.instance.hasLoginStep = true
        // With pan mode the window shifts to keep the focused field visible instead of resizing
        // the layout.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // An empty listener makes the container clickable, so taps on blank areas are consumed by
        // it.
        cl_container.setOnClickListener { }
        et_phone.filters = getPhoneFilters()
        et_invite.filters = getInviteCodeFilters()
        et_verification_code.filters = getVerificationCodeFilter()

        tv_verification_code.setRegionId(getAreaCode().toString())
        // The code button gets the area code and the expected phone length, which it uses together
        // with the phone set later.
        tv_verification_code.setLimit(getPhoneLength())

        // On focus, the clear icon appears only when the field already holds text. The text flow
        // in initEventAndData keeps it in sync while typing.
        et_phone.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (et_phone.text.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
        }

        // Entering the code field re-validates the phone so account errors show as the user moves
        // down the form. Leaving it re-runs the code check.
        et_verification_code.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                checkAccount()
            } else {
                checkVerificationCode()
            }
        }

        // Entering the invite field re-checks both fields above it. Leaving it runs
        // checkInviteCode, which can show the invite error.
        et_invite.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                checkAccount()
                checkVerificationCode()
            } else {
                checkInviteCode()
            }
        }

        tv_verification_code.setOnClickListener {
            // The phone is read at click time, so the request always uses the field's current
            // text.
            tv_verification_code.setPhone(et_phone.text.toString())
            tv_verification_code.requestPhoneCode(0)
        }
        // Busy and limited SMS errors open the shared dialog, whose content depends on the code
        // and whose confirm opens the reason page. Any other error only shows a toast, and only
        // when its message is non-empty.
        tv_verification_code.setObtainErroListener { code, msg ->
            if (code == VerifyCodeApi.CODE_SMS_BUSY || code == VerifyCodeApi.CODE_SMS_LIMITED) {
                if (mErroDialog == null) {
                    mErroDialog =
                        ConfirmCancelDialog().setTitle(getString(com.jallalia.module.setting.R.string.setting_code_send_too_fast))
                            .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                            .setOutCancel(false) as ConfirmCancelDialog
                }
                mErroDialog?.setContent(
                    when (code) {
                        VerifyCodeApi.CODE_SMS_BUSY -> {
                            getString(com.jallalia.module.setting.R.string.setting_unreceive_than_plz_check)
                        }
                        VerifyCodeApi.CODE_SMS_LIMITED -> {
                            getString(com.jallalia.module.setting.R.string.setting_be_limit_plz_switch_login)
                        }
                        else -> {
                            ""
                        }
                    }
                )?.setCancel(getString(com.jallalia.module.setting.R.string.setting_close))
                    ?.setConfirm(getString(com.jallalia.module.setting.R.string.setting_look_reason))
                    ?.setConfirmListener {
                        AroUtils.goCodeReasonActivity()
                    }
                mErroDialog?.show(childFragmentManager)
                // Returning here keeps the message from also appearing as a toast.
                return@setObtainErroListener
            }
            if (!TextUtils.isEmpty(msg))
                ToastUtil.showShort(msg)
        }
        tv_verification_code.setCodeErrorListener {
            ToastUtil.showShort(it)
        }
        // A null countryId shows the content in a plain confirm dialog. Any other value is passed
        // to renderBanned.
        tv_verification_code.setBannedErrorListener { countryId, content ->
            if (countryId == null) {
                ConfirmDialog()
                    .setTitle(content)
                    .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                    .show(mActivity)
            } else renderBanned(countryId)

        }
        // After a code is sent, focus and the soft keyboard move to the code field so the user can
        // type it at once.
        tv_verification_code.setCodeSussListener {
            et_verification_code.isFocusable = true
            et_verification_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_verification_code)
        }

        // Builds the two-colour text in tv_forget: a grey question followed by a primary-coloured
        // action.
        SpanUtils.with(tv_forget)
            .append(getString(R.string.login_have_account_question))
            .setForegroundColor(ColorUtils.getColor(R.color.color_B3))
            .append(getString(R.string.login_go_login))
            .setForegroundColor(ColorUtils.getColor(R.color.primary_color))
            .create()
    }

    /**
     * @param block = true 验证通过
     */
    private fun checkAccount(showError: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        // Checks run in order: empty, too short, bad format, then registration status. block
        // receives true only for a well-formed number that is not registered, and false at every
        // earlier exit.
        val account = (et_phone.text?.toString()).orEmpty()

        if (account.isEmpty()) {
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_cannot_be_empty)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        // A short number fails without any message, because the phone text flow already clears
        // errors below this length. For example, with a length of 11, typing 10 digits gives false
        // and no error text.
        if (account.length < getPhoneLength()) {
            block?.invoke(false)
            return
        }

        if (!RegexUtils.isMobileSimple(account)) {
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        // A cache miss goes to the presenter, and its answer arrives later in the callback. A hit
        // answers at once from the stored value.
        val result = checkAccountResult[account]
        if (result == null) {

            (presenter as RetrofitPresenter).checkAccount(account, "phone") { registered ->
                checkAccountResult[account] = registered
                // The lookup is asynchronous. If the field changed while it ran, this answer is
                // still cached for number A, but the check restarts on the current number B. That
                // way the error text, the code button and block all describe what is on screen.
                if (account != (et_phone.text?.toString()).orEmpty()) {
                    checkAccount(showError, block)
                    return@checkAccount
                }

                // A registered number disables the code button and marks the field in error. An
                // unregistered one enables the button and clears the error.
                if (registered) {
                    tv_verification_code.setVerifyPhone(account)
                    tv_verification_code.isEnabled = false
                    tv_account_error.text = getString(R.string.login_account_already_registered)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                } else {
                    tv_verification_code.setVerifyPhone(account)
                    tv_verification_code.isEnabled = true
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                }

                block?.invoke(!registered)
            }
        } else {
            // Unlike the fresh lookup, this branch leaves the code button alone. The block passed
            // by the phone flow sets its state.
            if (result) {
                tv_account_error.text = getString(R.string.login_account_already_registered)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            } else {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            }
            block?.invoke(!result)
        }
    }

    /**
     * Changes no views. It returns true only for non-empty text that matches
     * getVerificationCodeRegex().
     */
    internal fun checkVerificationCode(showError: Boolean = true): Boolean {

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
     * Passes immediately when invite codes are switched off. Otherwise it rejects empty text, then
     * scans for the first non-zero character. For example, "0000" reaches the all-zeros error,
     * while for "0012" the regex decides.
     */
    internal fun checkInviteCode(showError: Boolean = true): Boolean {
        if (!mInviteCodeOp.toBoolean()) {
            return true
        }

        val inviteCode = et_invite.text.toString()

        if (inviteCode.isEmpty()) {
            if (showError) {
                tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_empty)
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        // The format is checked only once a non-zero character is found; all-zero codes are rejected below
        for (char in inviteCode) {
            if (char != '0') {
                if (!RegexUtils.isMatch(getInviteCodeRegex(), inviteCode)) {
                    if (showError) {
                        tv_invite_error.text = getString(R.string.login_invite_code_format_error)
                        ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                    }
                    return false
                } else {
                    // A valid code clears the invite error even when showError is false, so an
                    // earlier message disappears once the code is fixed.
                    tv_invite_error.text = ""
                    ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    return true
                }
            }
        }

        // Reached only when every character is '0'.
        if (showError) {
            tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_all_zeros)
            ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
        }
        return false
    }


    /**
     * Delivered on the main thread. clear=true makes hiding the row also erase any typed invite
     * code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventLoginInviteCodeOp) {
        Mloger.e("---------------------EventLoginInviteCodeOp ${event.switch}")
        renderInviteCodeOp(event.switch, true)
    }

    override fun initEventAndData() {
        // Every keystroke below the phone length clears the phone error and disables both buttons.
        // Only texts at or above that length, after 300 ms without typing, reach checkAccount,
        // which may call the presenter.
        textChangeFlow(et_phone).onEach {
            if (it.length < getPhoneLength()) {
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
        }.filter { it.length >= getPhoneLength() }.debounce(300).onEach {
            // When the account passes, the code button is pointed at the current number. The login
            // button needs all three checks, with the code and invite checks run silently.
            checkAccount {
                tv_verification_code.run {
                    if (it) {
                        setVerifyPhone(et_phone.text.toString())
                    }
                    isEnabled = it
                }
                val verificationCodeRight = checkVerificationCode(false)
                val inviteCodeRight = checkInviteCode(false)
                bt_login.isEnabled = it && verificationCodeRight && inviteCodeRight
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // This flow has no debounce, so a long-enough code is checked on every change. Only the
        // code check runs with its error flag on.
        textChangeFlow(et_verification_code).onEach {
            if (it.length < getVerificationCodeLength()) {
                bt_login.isEnabled = false
            }
        }.filter { it.length >= getVerificationCodeLength() }.onEach {
            checkAccount(false) {
                val verificationCodeRight = checkVerificationCode(true)
                val inviteCodeRight = checkInviteCode(false)
                bt_login.isEnabled = it && verificationCodeRight && inviteCodeRight
            }

        }.launchIn(viewLifecycleOwner.lifecycleScope)

        textChangeFlow(et_invite).onEach {
            // Four characters is the threshold here. Shorter invite text clears the invite error
            // and disables login without running checkInviteCode.
            if (it.length < 4) {
                tv_invite_error.text = ""
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                bt_login.isEnabled = false
            }

        }.filter { it.length >= 4 }.onEach {
            checkAccount(false) {
                val verificationCodeRight = checkVerificationCode(false)
                val inviteCodeRight = checkInviteCode(true)
                bt_login.isEnabled = it && verificationCodeRight && inviteCodeRight
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        (presenter as RetrofitPresenter).inviteCodeOp {
            renderInviteCodeOp(it)
        }
    }

    /**
     * Stores the switch and shows or hides the invite row. Typed text is erased only when the row
     * is hidden and clear is true.
     */
    private fun renderInviteCodeOp(inviteCodeOp: Int, clear: Boolean = false) {
        mInviteCodeOp = inviteCodeOp
        if (mInviteCodeOp.toBoolean()) {
            ll_invite.visible()
        } else {
            if (clear)
                et_invite.setText("")
            ll_invite.gone()
        }

    }

    private fun loginRegister() {
        KeyBoardUtils.hideSoftInput(et_phone)
        // Clearing focus fires the focus listeners, so the code and invite checks run once more as
        // the form is submitted.
        et_phone.clearFocus()
        et_verification_code.clearFocus()
        et_invite.clearFocus()
        // Disabled to block repeat submits while the request runs. renderBtnEnable turns it back
        // on.
        bt_login.isEnabled = false
        val account = et_phone.text.toString()

        val verificationCode = et_verification_code.text.toString()

        val inviteCode = et_invite.text.toString()
        // Sends the invite switch along with the code, so the presenter knows whether the invite
        // field applied.
        presenter.subLoginByRegister(account, verificationCode, getAreaCode().toString(), inviteCode, mInviteCodeOp)
    }

    override fun initViewClick() {
        iv_account.setOnDebouncedClickListener {
            et_phone.setText("")
        }

        bt_login.setOnClickListener {
            loginRegister()
        }

        iv_back.setOnClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            if (mActivity is LoginActivity)
                (mActivity as LoginActivity).onChangeFragment(0, isBack = true)
        }

        // Clears phone and code but not the invite field before switching fragments.
        tv_forget.setOnClickListener {
            et_phone.setText("")
            et_verification_code.setText("")
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(3)
        }

        tv_one_click_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            tv_one_click_login.ocLogin()
        }
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    /**
     * Prefers the phone supplied by the callback and falls back to the field's text when that is
     * null or empty. The status and login_type values are stored alongside it.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", et_phone.text.toString())
        } else {
            SPUtils.put("login", "phone", phone ?: "")
        }
        SPUtils.put("login", "login_type", 1)
        mActivity.startActivity<RegisterInfoActivity>(
            "extraUrl" to url,
            "extraType" to true
        )
        // The finish waits 1000 ms. If the fragment is no longer added by then, the activity is
        // left alone.
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded.not()) {
                return@mLaunch
            }
            mActivity.finish()
        }
    }

    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
    }

    /**
     * Shows the message, then closes the hosting activity.
     */
    override fun rederLoginCheck(msg: String) {
        com.jallalia.lib.utlis.ToastUtil.showShort(msg)
        mActivity.finish()
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
    }

    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        when (code) {
            // Codes 602 and 902 go to the host's error dialog. Code 603 refreshes the invite
            // switch. Any other code only shows a toast.
            602, 902 -> {
                showErrodialog(msg)
            }
            603 -> {
                // For type 101 the toast is skipped, and the flow may switch fragments once the
                // invite switch arrives.
                if (type != 101) {
                    ToastUtil.showShort(msg)
                }
                (presenter as RetrofitPresenter).inviteCodeOp {
                    // Hiding the row here also clears any invite text, and the login button is
                    // recomputed with the new switch.
                    renderInviteCodeOp(it, true)
                    checkAccount(false) {
                        val verificationCodeRight = checkVerificationCode()
                        val inviteCodeRight = checkInviteCode(false)
                        bt_login.isEnabled = it && verificationCodeRight && inviteCodeRight
                    }
                    // Only when the type is 101 and invite codes are now on does the host switch
                    // to fragment 8. It passes onClickToken and onClickAccessCode along.
                    if (type == 101 && mInviteCodeOp.toBoolean()) {
                        (mActivity as? LoginActivity)?.onChangeFragment(
                            8,
                            onClickToken,
                            "",
                            onClickAccessCode
                        )
                    }
                }
            }
            else -> {
                ToastUtil.showShort(msg)
            }
        }

    }

    /**
     * Dismisses the shared progress dialog and stores the login state, including the last phone or
     * an empty string.
     */
    override fun renderLoginSuss() {
        ProgressDialog.instance.dismiss()
        com.jallalia.lib.utlis.ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        SPUtils.put("login", "second_phone", UserInfoUtils.instance.lastPhone ?: "")
        // Hands navigation to AppLockLoginUtils, then closes this activity after the same delayed,
        // isAdded-guarded finish used for registration.
        AppLockLoginUtils.goMainOrLockSet(mActivity, url, isAdded)
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded.not()) {
                return@mLaunch
            }
            mActivity.finish()
        }
    }

    override fun showKeyboard() {
        super.showKeyboard()
        KeyboardUtils.showSoftInput(et_phone)
    }

    /**
     * Gives the host LoginActivity's mUrl, or null for any other host. It is forwarded to
     * RegisterInfoActivity and to goMainOrLockSet.
     */
    val url: String?
        get() {
            return if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).mUrl
            } else {
                null
            }
        }

    private fun showErrodialog(msg: String) {
        // Only a LoginActivity host can show the dialog. Under any other host the message is
        // dropped.
        if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).showErroDialog(msg)
        }
    }
}
