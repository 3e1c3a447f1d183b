/*
 * A phone-number registration screen: the user types a phone number, an SMS verification code and,
 * when the server turns it on, an invite code. The register button is enabled only when the
 * required fields pass local checks and the server reports the number as not yet registered. Text
 * changes in each field feed a flow collected in the view lifecycle scope, and focus changes rerun
 * the same checks. Submission goes through the presenter, and its results come back through the
 * render callbacks. These callbacks show toasts or dialogs, store login state in SPUtils, and move
 * on to the main screen or to RegisterInfoActivity.
 */
package com.jallalia.module.login.ui.login

import android.text.TextUtils
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ColorUtils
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
import com.jallalia.lib.utlis.RegisterConfigManager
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
import kotlinx.android.synthetic.main.fragment_register_phone_code.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity

class RegisterPhoneCodeFragment : BaseLoginFragment() {

    /**
     * Built on the first busy or limited SMS error and reused afterwards, so repeated errors
     * refill one dialog instead of creating new ones.
     */
    private var mErroDialog: ConfirmCancelDialog? = null
    /**
     * Invite-code mode from the presenter: at 1 or more the invite check becomes part of the
     * button condition in the phone and code flows.
     */
    var mInviteCodeOp = 0
    /**
     * Maps a phone number to the server's "already registered" answer, so each number is looked up
     * on the server at most once while this fragment lives; true means taken, which makes the
     * account check fail.
     */
    private val checkAccountResult by lazy { mutableMapOf<String, Boolean>() }

    override fun getContentViewId() = R.layout.fragment_register_phone_code

    override fun onStart() {
        super.onStart()
        et_phone.isFocusable = true
        et_phone.isFocusableInTouchMode = true
        et_phone.requestFocus()
        // Puts the cursor after any prefilled text, such as a number set by setDate, falling back
        // to 0 when the text is null.
        et_phone.setSelection(et_phone.text?.length ?: 0)
    }

    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // Tapping empty space in the container closes the keyboard.
        cl_container.setOnClickListener {
            KeyBoardUtils.hideSoftInput(it)
        }

        et_phone.filters = phoneFilters
        et_verification_code.filters = verificationCodeFilter

        tv_verification_code.setRegionId(areaCode.toString())
        tv_verification_code.setLimit(phoneLength)

        setupVerificationCodeListeners()
        updateButtonVisibilityAndNavigation()
    }

    override fun initEventAndData() {
        // On gaining focus the clear icon follows whether the field has text; losing focus leaves
        // the icon as it was.
        et_phone.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if(et_phone.text.length > 0){
                    iv_account.visible()
                }else{
                    iv_account.gone()
                }
            }
        }

        // Entering the code field rechecks the phone number with errors shown; leaving it runs
        // only the local code format check.
        et_verification_code.setOnFocusChangeListener { view, b ->
            if(b){
                checkAccount()
            }else{
                checkVerificationCode()
            }
        }
        et_invite.setOnFocusChangeListener { view, b ->
            if(b){
                checkAccount()
            }else{
                checkInviteCode()
            }
        }

        // Two stages: every edit shorter than phoneLength at once clears the error and disables
        // both buttons, while complete numbers wait for 300 ms without edits before the account
        // check, so fast typing causes one lookup instead of one per character.
        et_phone.textChangeFlow()
            .onEach {
                if (it.length < phoneLength) {
                    tv_account_error.text = ""
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                    tv_verification_code.isEnabled = false
                }
                if(it.isNotEmpty()){
                    iv_account.visible()
                }else{
                    iv_account.gone()
                }
            }
            .filter { it.length >= phoneLength }
            .debounce(300)
            .onEach {
                // The SMS button is enabled only for a free number; the register button also needs
                // a valid code format and, when mInviteCodeOp is at least 1, a valid invite code,
                // both checked without showing errors.
                checkAccount(true) { success ->
                    if(success){
                        tv_verification_code.setVerifyPhone(et_phone.text.toString())
                    }
                    tv_verification_code.isEnabled = success
                    val codeResult = checkVerificationCode(false)
                    if(mInviteCodeOp >= 1){
                        bt_login.isEnabled = success && codeResult && checkInviteCode(false)
                    }else{
                        bt_login.isEnabled = success && codeResult
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)


        // No debounce here: each edit at or beyond verificationCodeLength reruns the account
        // check, which is answered from checkAccountResult once the number has been looked up.
        et_verification_code.textChangeFlow()
            .onEach {
                if(it.length < verificationCodeLength){
                    bt_login.isEnabled = false
                }
            }
            .filter { it.length >= verificationCodeLength }
            .onEach {
                checkAccount(false) { success ->
                    val codeResult = checkVerificationCode()
                    if(mInviteCodeOp >= 1){
                        bt_login.isEnabled = success && codeResult  && checkInviteCode(false)
                    }else{
                        bt_login.isEnabled = success && codeResult
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Invite codes shorter than 4 characters clear the invite error and disable the button;
        // from 4 characters on, the code is validated with errors shown.
        et_invite.textChangeFlow()
            .onEach {
                if(it.length< 4){
                    tv_invite_error.text = ""
                    ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                }
            }
            .filter { it.length >= 4 }
            .onEach {
                checkAccount(false) { success ->
                    val codeResult = checkVerificationCode(false)
                    val result = checkInviteCode(true)
                    // Unlike the phone and code flows, this condition includes the invite check
                    // without consulting mInviteCodeOp.
                    bt_login.isEnabled = success && codeResult  && result
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        (presenter as RetrofitPresenter).inviteCodeOp {
            // The presenter's reply sets mInviteCodeOp and whether the invite field is shown.
            renderInviteCodeOp(it)
        }
    }

    /**
     * With cancel true, the typed invite code is also cleared before the field is hidden, because
     * performRegister sends et_invite's text even when the field is hidden.
     */
    private fun renderInviteCodeOp(status:Int,cancel:Boolean = false){
        mInviteCodeOp = status
        if(status.toBoolean()){
            ll_invite.visible()
        }else{
            if(cancel){
                et_invite.setText("")
            }
            ll_invite.gone()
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

        tv_verification_code.setOnClickListener {
            // The phone number is read at click time, so the code goes to the number currently
            // typed.
            tv_verification_code.setPhone(et_phone.text.toString())
            tv_verification_code.requestPhoneCode(0)
        }

        bt_login.setOnDebouncedClickListener {
            performRegister()
        }

        bt_login_mail_code2.setOnDebouncedClickListener {
            et_phone.setText("")
            et_verification_code.setText("")
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }

        tv_forget5.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)
            (mActivity as? LoginActivity)?.onChangeFragment(16)
        }
    }

    private fun updateButtonVisibilityAndNavigation() {
        val config = RegisterConfigManager.getRegisterConfigV2().phone
        if(config.password == 1){
            tv_forget5.visible()
        }else{
            tv_forget5.gone()
        }
    }

    /**
     * Unlike checkAccount, this uses a fixed minimum of 11 characters and no server lookup, and it
     * always writes an error or a clear state.
     */
    private fun validatePhoneNumber(): Boolean {
        val phone = et_phone.text?.toString().orEmpty()
        return when {
            phone.isEmpty() -> {
                tv_account_error.text = getString(R.string.setting_plz_input_phone)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                false
            }

            phone.length < 11 -> {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                false
            }

            else -> {
                tv_account_error.text = ""
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                true
            }
        }
    }

    /**
     * Checks run in order: empty, shorter than phoneLength, failing isMobileSimple, then the cache
     * or the server; block gets true only for a well-formed, unregistered number. showError hides
     * messages only in the empty and regex cases. Example: a first check of a valid free number
     * misses the cache, the presenter replies false, false is cached, and block receives true.
     */
    private fun checkAccount(showError: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        val phone = et_phone.text?.toString().orEmpty()
        when {
            phone.isEmpty() -> {
                if (showError) {
                    tv_account_error.text =
                        getString(R.string.login_account_cannot_be_empty)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                block?.invoke(false)
            }

            phone.length < phoneLength -> {
                tv_account_error.text = getString(R.string.login_account_format_error)
                ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                block?.invoke(false)
            }

            !RegexUtils.isMobileSimple(phone) -> {
                if(showError){
                    tv_account_error.text = getString(R.string.login_account_format_error)
                    ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                block?.invoke(false)
            }

            else -> {
                // A cached true means registered, so the error is shown and block gets false. This
                // path leaves tv_verification_code's enabled state to the caller's callback.
                val cached = checkAccountResult[phone]
                if (cached != null) {
                    if (cached) {
                        tv_account_error.text = getString(R.string.login_account_already_registered)
                        ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                    } else {
                        tv_account_error.text = ""
                        ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    }
                    block?.invoke(!cached)
                } else {
                    (presenter as RetrofitPresenter).checkAccount(phone, "phone") {
                        checkAccountResult[phone] = it
                        // If the text changed while the request was running, the result is still
                        // cached for the old number but not shown, and the check reruns for the
                        // current text. The block then runs once, for the number now in the field.
                        if (phone != et_phone.text?.toString().orEmpty()) {
                            checkAccount(showError, block)
                            return@checkAccount
                        }
                        if (it) { //有帐号
                            tv_verification_code.setVerifyPhone(phone)
                            tv_verification_code.isEnabled = false
                            tv_account_error.text =
                                getString(R.string.login_account_already_registered)
                            ll_phone.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                        } else {
                            tv_verification_code.setVerifyPhone(phone)
                            tv_verification_code.isEnabled = true
                            tv_account_error.text = ""
                            ll_phone.setBackgroundResource(R.drawable.rect_common_edit_bg)
                        }
                        block?.invoke(!it)
                    }
                }
            }
        }
    }

    /**
     * Returns true only for a non-empty code that matches verificationCodeRegex, and it never
     * changes the UI.
     */
    fun checkVerificationCode(showError: Boolean = true):Boolean {
        val code = et_verification_code.text.toString()
        return when {
            code.isEmpty() -> {
                return false
            }

            !RegexUtils.isMatch(verificationCodeRegex, code) -> {
                return false
            }
            else-> true
        }
    }

    private fun setupVerificationCodeListeners() {
        // SMS busy and limited codes get the explanatory dialog; any other failure shows a toast
        // only when its message is non-empty.
        tv_verification_code.setObtainErroListener { code, message ->
            when (code) {
                VerifyCodeApi.CODE_SMS_BUSY, VerifyCodeApi.CODE_SMS_LIMITED -> {
                    showVerifyCodeErrorDialog(code,message)
                }
                else -> {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showShort(message)
                    }
                }
            }
        }

        tv_verification_code.setCodeErrorListener { message ->
            ToastUtil.showShort(message)
        }

        // Without ban data, a plain confirm dialog shows the message as its title; otherwise the
        // data goes to renderBanned.
        tv_verification_code.setBannedErrorListener { data, message ->
            if (data == null) {
                ConfirmDialog()
                    .setTitle(message)
                    .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                    .show(mActivity)
            } else {
                renderBanned(data)
            }
        }

        // After a code is sent, focus moves to the code field and the keyboard opens there.
        tv_verification_code.setCodeSussListener {
            et_verification_code.isFocusable = true
            et_verification_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_verification_code)
        }
    }

    private fun showVerifyCodeErrorDialog(code: Int, message: String) {
        if (mErroDialog == null) {
            mErroDialog = ConfirmCancelDialog()
                .setTitle(getString(com.jallalia.module.setting.R.string.setting_code_send_too_fast))
                .setConfirm(getString(com.jallalia.module.setting.R.string.setting_confrim))
                .setOutCancel(false) as ConfirmCancelDialog
        }

        // Each of the two known codes maps to its own string, so the server message is used only
        // for any other code.
        val displayMessage = when (code) {
            VerifyCodeApi.CODE_SMS_BUSY -> getString(com.jallalia.module.setting.R.string.setting_unreceive_than_plz_check)
            VerifyCodeApi.CODE_SMS_LIMITED -> getString(com.jallalia.module.setting.R.string.setting_be_limit_plz_switch_login)
            else -> message
        }

        // Content, buttons and listener are set again on each call because the same dialog
        // instance is reused.
        mErroDialog?.setContent(displayMessage)
            ?.setCancel(getString(com.jallalia.module.setting.R.string.setting_close))
            ?.setConfirm(getString(com.jallalia.module.setting.R.string.setting_look_reason))
            ?.setConfirmListener {
                AroUtils.goCodeReasonActivity()
            }

        mErroDialog?.show(childFragmentManager)
    }

    private fun setupForgetPasswordStyle() {
        // Builds a two-colour label: the question in color_B3 and the login prompt in
        // primary_color.
        SpanUtils.with(tv_forget5)
            .append(getString(R.string.login_have_account_question))
            .setForegroundColor(ColorUtils.getColor(R.color.color_B3))
            .append(getString(R.string.login_go_login))
            .setForegroundColor(ColorUtils.getColor(R.color.primary_color))
            .create()
    }

    /**
     * Checks run in order: empty, all zeros, then inviteCodeRegex. For example, "0000" reaches the
     * last index without a non-zero character and fails, while "0012" breaks at index 2 and goes
     * on to the regex. A passing code always clears the error, whatever showError is.
     */
    fun checkInviteCode(showError:Boolean = true):Boolean{
        val code = et_invite.text.toString()
        if(code.isEmpty()){
            if (showError) {
                tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_empty)
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }else{
            //逐一判断每个字符是否是0不是就跳出循环
            for (i in code.indices) {
                if (code[i] != '0') {
                    break
                }
                // 如果循环结束到末尾还没有跳出，说明都是0
                if (i == code.length - 1) {
                    if (showError) {
                        tv_invite_error.text = getString(R.string.login_invite_code_cannot_be_all_zeros)
                        ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                    }
                    return false
                }
            }
            if (!RegexUtils.isMatch(inviteCodeRegex, code)) {
                if (showError) {
                    tv_invite_error.text = getString(R.string.login_invite_code_format_error)
                    ll_invite.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                return false
            }else{
                tv_invite_error.text = ""
                ll_invite.setBackgroundResource(R.drawable.rect_common_edit_bg)
                return true
            }
        }

    }

    private fun performRegister() {
        KeyBoardUtils.hideSoftInput(et_phone)
        et_phone.clearFocus()
        et_verification_code.clearFocus()
        // Disabled before the request so a second tap cannot send another one; renderLoginFail or
        // renderBtnEnable enables it again.
        bt_login.isEnabled = false
        val account = et_phone.text.toString()
        val verificationCode = et_verification_code.text.toString()
        val invite = et_invite.text.toString()

        // The password argument is sent empty, and mInviteCodeOp is passed along with the invite
        // text.
        presenter.subLoginByRegisterJson(account, verificationCode, "",invite,mInviteCodeOp)
    }

    /**
     * Only phone and region are used; for example region "86" is shown as "+86". Limit and type
     * are ignored.
     */
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        phone?.let { et_phone.setText(it) }
        regionId?.let { tv_area_code.text = "+${it}" }
    }

    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(et_phone)
    }

    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        // Codes 602 and 902 go to the activity's error dialog, 603 shows its toast except for type
        // 101 and reruns the account check, and any other code shows a toast.
        when (code) {
            602 -> {
                showErrodialog(msg)
            }
            902 -> {
                showErrodialog(msg)
            }
            603 -> {
                if (type != 101){
                    ToastUtil.showShort(msg)
                }
                checkAccount(false) { success ->
                    val codeResult = checkVerificationCode()
                    // Unlike the text flows, this condition leaves out the invite code.
                    bt_login.isEnabled = success && codeResult
                }
            }
            else -> {
                ToastUtil.showShort(msg)
            }
        }
        // This runs after every branch except 603, whose account check sets the button itself,
        // either at once from the cache or when the server reply arrives.
        if (code != 603) bt_login.isEnabled = true
    }

    /**
     * Stores login type, status and the last phone under "login" and hands navigation to
     * AppLockLoginUtils. It then finishes the activity after the delay only if the fragment is
     * still added, so a detached fragment never touches mActivity.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        // A null lastPhone is stored as an empty string.
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().lastPhone ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded())
        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        } // 延迟 1000 ms 结束
    }

    /**
     * Shows the message and closes the activity at once.
     */
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    /**
     * Stores status 2 and the phone, preferring the value passed in and falling back to the typed
     * number when that is null or empty, then opens RegisterInfoActivity and finishes this
     * activity after 1000 ms if still added.
     */
    override fun renderRegisterInfo(phone:String?) {
        SPUtils.put("login", "status", 2)
        if(!phone.isNullOrEmpty()){
            SPUtils.put("login", "phone", phone)
        }else{
            SPUtils.put("login", "phone", et_phone.text.toString())
        }

        SPUtils.put("login", "login_type", 1)
        mActivity.startActivity<RegisterInfoActivity>("extraUrl" to getUrl(),"extraType" to true)

        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        } // 延迟 1000 ms 结束
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    private fun showErrodialog(msg: String) {
        (mActivity as? LoginActivity)?.showErroDialog(msg)
    }

    /**
     * Null when the host activity is not a LoginActivity.
     */
    fun getUrl(): String?{
        return (mActivity as? LoginActivity)?.mUrl
    }
}
