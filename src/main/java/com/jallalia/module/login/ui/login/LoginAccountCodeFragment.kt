/*
 * Runs the phone-number plus SMS-code login screen. Text flows on the two input fields check
 * whether the number is registered, through the presenter and a per-number cache, and enable the
 * code button and the login button. The login button turns on only when the number is registered
 * and the code matches verificationCodeRegex. Pressing login hands both values to the presenter.
 * The presenter then answers through the render callbacks, which store the login state, move to
 * another screen or fragment, or show errors.
 */
package com.jallalia.module.login.ui.login

import android.text.TextUtils
import android.view.WindowManager

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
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

import kotlinx.android.synthetic.main.fragment_login_account_code.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.internals.AnkoInternals

@Suppress("UNCHECKED_CAST")
class LoginAccountCodeFragment : BaseLoginFragment() {

    override fun getContentViewId() = R.layout.fragment_login_account_code

    /**
     * Focuses the phone field each time the fragment starts and puts the caret at the end; a null
     * text counts as length 0.
     */
    override fun onStart() {
        super.onStart()
        et_phone.isFocusable = true
        et_phone.isFocusableInTouchMode = true
        et_phone.requestFocus()
        et_phone.setSelection(et_phone.text?.length ?: 0)
    }

    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true
        // With ADJUST_PAN the window pans to keep the focused field visible instead of resizing
        // the layout.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // An empty listener still makes the container clickable, so taps on it are consumed rather
        // than reaching views beneath it.
        cl_container.setOnClickListener { }

        et_phone.filters = phoneFilters
        et_verification_code.filters = verificationCodeFilter
        tv_verification_code.regionId = areaCode.toString()
        tv_verification_code.setLimit(phoneLength)
        // On gaining focus, the clear icon shows only if the phone field already has text; losing
        // focus leaves the icon as it is.
        et_phone.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (et_phone.text.isNotEmpty()) {
                    iv_account.visible()
                } else {
                    iv_account.gone()
                }
            }
        }
        // Entering the code field checks the account with errors shown; leaving it calls
        // checkVerificationCode but discards the result.
        et_verification_code.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkAccount()
            } else {
                checkVerificationCode()
            }
        }
        tv_verification_code.setOnClickListener {
            // The code view is given the phone text at the moment of the tap, not the value last
            // checked.
            tv_verification_code.setPhone(et_phone.text.toString())
            tv_verification_code.requestPhoneCode(0)
        }
        tv_verification_code.setObtainErroListener { type, msg ->
            when (type) {
                VerifyCodeApi.CODE_SMS_BUSY, VerifyCodeApi.CODE_SMS_LIMITED -> {
                    // The dialog is built once and reused; each busy or limited error then
                    // rewrites its content, cancel text, confirm text and confirm action.
                    if (mErroDialog == null) {
                        mErroDialog = ConfirmCancelDialog().setTitle(getString(com.jallalia.module.setting.R.string.setting_code_send_too_fast))
                            .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim)).setOutCancel(false) as ConfirmCancelDialog
                    }
                    mErroDialog?.setContent(
                        when (type) {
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
                    )
                        ?.setCancel(getString(com.jallalia.module.setting.R.string.setting_close))
                        ?.setConfirm(getString(com.jallalia.module.setting.R.string.setting_look_reason))
                        ?.setConfirmListener {
                            AroUtils.goCodeReasonActivity()
                        }
                    mErroDialog?.show(childFragmentManager)
                }
                else -> {
                    // Other error types show a toast only when a message is present.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(msg)
                    }
                }
            }
        }
        tv_verification_code.setCodeErrorListener {
            ToastUtil.showShort(it)
        }
        tv_verification_code.setBannedErrorListener { data, msg ->
            if (data == null)
                ConfirmDialog().setTitle(msg).setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim)).show(mActivity)
            else renderBanned(data)
        }
        // After a code is sent, focus and the soft keyboard move to the code field.
        tv_verification_code.setCodeSussListener {
            et_verification_code.isFocusable = true
            et_verification_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_verification_code)
        }


        SpanUtils.with(tv_forget)
            .append(getString(R.string.login_new_user_question))
            .setForegroundColor(ColorUtils.getColor(R.color.color_B3))
            .append(getString(R.string.login_go_register))
            .setForegroundColor(ColorUtils.getColor(R.color.primary_color))
            .create()
    }

    /**
     * Maps each checked phone string to whether it is registered. Both true and false results are
     * kept, and this class never clears them, so each number reaches the presenter at most once
     * unless a request is still pending.
     */
    private val checkAccountResult: MutableMap<String, Boolean> = mutableMapOf()

    override fun initEventAndData() {
        et_phone.textChangeFlow()
            .onEach {
                // These resets run on every edit, before the filter. Dropping below phoneLength
                // clears the error and disables both buttons at once.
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
            .filter { it.length >= phoneLength }
            .debounce(300)
            .onEach {
                checkAccount { isExists ->
                    if (isExists)
                        // A registered number is passed to the code view here; the not-registered
                        // path inside checkAccount passes it itself.
                        tv_verification_code.setVerifyPhone(et_phone.text.toString())
                    tv_verification_code.isEnabled = isExists
                    // The login button also needs a valid code, so a code typed before the number
                    // becomes valid is taken into account.
                    val vc = checkVerificationCode(false)
                    bt_login.isEnabled = isExists && vc
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // There is no debounce here. A code shorter than verificationCodeLength disables login at
        // once, and every keystroke at or past verificationCodeLength re-evaluates the button.
        et_verification_code.textChangeFlow()
            .onEach {
                if (it.length < verificationCodeLength)
                    bt_login.isEnabled = false
            }
            .filter { it.length >= verificationCodeLength }
            .onEach {
                // Errors are hidden here, and for a number already looked up the answer comes from
                // checkAccountResult without a new request.
                checkAccount(false) {
                    val vc = checkVerificationCode(true)
                    bt_login.isEnabled = it && vc
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Checks in order: empty, too short, not matching isMobileSimple, cached result, then a
     * presenter request. Each failing step calls block with false. Only the empty and format steps
     * show an error, and only when showError is true; the too-short step stays silent.
     */
    private fun checkAccount(showError: Boolean = true, block: ((isRegistered: Boolean) -> Unit)? = null) {
        val account = et_phone.text?.toString() ?: ""
        if (account.isEmpty()) {
            if (showError) {
                tv_account_error.text = getString(R.string.login_account_cannot_be_empty)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }
        if (account.length < phoneLength) {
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
        // A cached true clears the error; a cached false shows the not-registered state and
        // disables the code button, exactly as a fresh response would.
        val cacheCheckResult = checkAccountResult[account]
        if (cacheCheckResult != null) {
            if (cacheCheckResult) {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
            } else {
                tv_verification_code.setVerifyPhone(account)
                tv_verification_code.isEnabled = false
                tv_account_error.text = getString(R.string.login_account_not_registered)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(cacheCheckResult)
        } else {
            (presenter as RetrofitPresenter).checkAccount(account, type = "phone") {
                // The response is cached under the number that was sent, even if the field has
                // changed since.
                checkAccountResult[account] = it
                // If the field changed while the request was running, the stale answer is not
                // rendered. The check restarts on the current text, which may hit the cache or
                // send a new request.
                if (account != (et_phone.text?.toString() ?: "")) {
                    checkAccount(showError, block)
                    return@checkAccount
                }
                if (it) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                } else {
                    tv_verification_code.setVerifyPhone(account)
                    tv_verification_code.isEnabled = false
                    tv_account_error.text = getString(R.string.login_account_not_registered)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                block?.invoke(it)
            }
        }
    }

    /**
     * The result depends only on the code being non-empty and matching verificationCodeRegex;
     * showError does not change it.
     */
    fun checkVerificationCode(showError: Boolean = true): Boolean {
        val code = et_verification_code.text.toString()
        if (code.isEmpty()) {
            return false
        }
        if (!RegexUtils.isMatch(verificationCodeRegex, code)) {
            return false
        }
        return true
    }

    private fun loginRegister() {
        // Clearing focus also fires the code field's focus listener. Disabling the button blocks
        // repeat submits until renderBtnEnable or a failure path turns it back on.
        KeyBoardUtils.hideSoftInput(et_phone)
        et_phone.clearFocus()
        et_verification_code.clearFocus()
        bt_login.isEnabled = false

        presenter.subLoginInfo(
            et_phone.text.toString(),
            et_verification_code.text.toString(),
            regionId = areaCode.toString()
        )
    }

    override fun initViewClick() {
        // Clearing the text goes through the phone flow, which hides this icon and disables both
        // buttons.
        iv_account.setOnDebouncedClickListener {
            //清空手机号
            et_phone.setText("")
        }
        bt_login.setOnClickListener {
            loginRegister()
        }
        iv_back.setOnClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            // Going back switches fragments only when the host is a LoginActivity; otherwise it
            // just hides the keyboard.
            if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).onChangeFragment(0, isBack = true)
            }

        }
        tv_forget.setOnClickListener {
            // Both fields are emptied before switching to fragment 7, so the text flows reset the
            // buttons first.
            et_phone.setText("")
            et_verification_code.setText("")
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(7)
        }

        tv_verification_login.setOnDebouncedClickListener {
            // Same reset as above, then a switch to fragment 6.
            et_phone.setText("")
            et_verification_code.setText("")
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(6)
        }
        tv_one_click_login.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            tv_one_click_login.ocLogin()
        }
    }

    /**
     * Reads mUrl from the host LoginActivity each time it is accessed; it is null for any other
     * host.
     */
    val url: String?
        get() {
            var url: String? = null
            if (mActivity is LoginActivity) (mActivity as LoginActivity).mUrl.also { url = it }
            return url
        }


    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    /**
     * The shared dialog for busy and limited code errors, created on the first such error.
     */
    private var mErroDialog: ConfirmCancelDialog? = null
    /** 显示错误/提示对话框*/
    private fun showErrodialog(msg: String) {
        if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).showErroDialog(msg)
        }
    }

    /**
     * On success the progress dialog is dismissed and the login state is saved. second_phone falls
     * back to an empty string when lastPhone is null.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        com.jallalia.lib.utlis.ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        SPUtils.put(
            "login",
            "second_phone",
            UserInfoUtils.getInstance().lastPhone ?: ""
        )
        // url and isAdded are read at this moment and passed on for the next-screen choice.
        AppLockLoginUtils.goMainOrLockSet(
            mActivity,
            url,
            isAdded
        )
        // The activity finishes 1000 ms later, and only if the fragment is still attached by then.
        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        }
    }

    /**
     * The message is shown and the activity is finished at once, without the delay used on
     * success.
     */
    override fun rederLoginCheck(msg: String) {
        com.jallalia.lib.utlis.ToastUtil.showShort(msg)
        mActivity.finish()
    }

    override fun renderLoginFail(type: Int, data: Int, msg: String) {
        // Errors are routed by the data code: 902 and 602 go to the activity's error dialog, 603
        // goes to the invite-code flow, and anything else becomes a toast.
        when (data) {
            902, 602 -> showErrodialog(msg)
            603 -> {
                (presenter as RetrofitPresenter).inviteCodeOp {
                    // loginRegister disabled the button, so it is re-evaluated here from the
                    // cached account check and the current code, without showing errors.
                    checkAccount(false) {
                        val vc = checkVerificationCode()
                        bt_login.isEnabled = it && vc
                    }
                    // Here it refers to the inviteCodeOp result. When that converts to true,
                    // fragment 8 opens with the stored click token and access code.
                    if (it.toBoolean()) {
                        (mActivity as? LoginActivity)
                            ?.onChangeFragment(8, onClickToken, "", onClickAccessCode)
                    }
                }
            }
            else -> ToastUtil.showShort(msg)
        }
    }


    override fun renderRegisterInfo(phone: String?) {
        // Status 2 is stored, and the phone comes from the argument or, if that is null or empty,
        // from the field, before RegisterInfoActivity opens with the url and extraType set to
        // true.
        SPUtils.put("login", "status", 2)
        if (!phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", phone)
        } else {
            SPUtils.put("login", "phone", et_phone.text.toString())
        }
        SPUtils.put("login", "login_type", 1)
        AnkoInternals.internalStartActivity(
            mActivity,
            RegisterInfoActivity::class.java,
            arrayOf("extraUrl" to url, "extraType" to true)
        )
        // Same delayed finish as on success: 1000 ms, and only while still attached.
        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        }
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
    }

    /**
     * The keyboard is aimed at the phone field after the base class behaviour.
     */
    override fun showKeyboard() {
        super.showKeyboard()
        KeyboardUtils.showSoftInput(et_phone)
    }

    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
    }

}
