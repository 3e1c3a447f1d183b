/*
 * Account-and-password login screen that checks input as the user types, asks the presenter
 * whether the account exists, and enables the login button only when both the account and the
 * password pass. Text-change flows and focus listeners feed checkAccount and checkPwd.
 * checkAccount reports its result through a callback and caches server answers in
 * checkAccountResult. After the user submits, the presenter calls back into the render* methods,
 * which save login state with SPUtils and close or switch screens. initUI must run before onStart
 * so that fieldsPrepared is cleared and the one-time field reset runs for each new view.
 */
package com.jallalia.module.login.ui.login

import android.view.View.OnFocusChangeListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.oneclicklogin.view.OnClickLoginView
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity

// 账号密码登录
class LoginAccountFragment : BaseLoginFragment(){

    /**
     * Maps the exact account text to whether the presenter reported it as registered. Once a
     * string has an answer, later checks of that string return it at once without a request.
     * Nothing in this class removes entries.
     */
    private val checkAccountResult = mutableMapOf<String,Boolean>()

    // Set once the switch or unfreeze field reset has run for the current view.
    private var fieldsPrepared = false

    override fun getContentViewId(): Int {
        return R.layout.fragment_login_account
    }

    /**
     * Runs each time the fragment starts. The focus and cursor setup repeats every time, but the
     * field reset below runs only once per view.
     */
    override fun onStart() {
        super.onStart()
        view!!.findViewById<EditText>(R.id.et_account).isFocusable = true
        view!!.findViewById<EditText>(R.id.et_account).isFocusableInTouchMode = true
        view!!.findViewById<EditText>(R.id.et_account).requestFocus()

        // Puts the cursor after any existing text. A null text length counts as 0.
        view!!.findViewById<EditText>(R.id.et_account).setSelection(view!!.findViewById<EditText>(R.id.et_account).text?.length ?: 0)
        // onStart runs again whenever the screen comes back, so without this guard the reset below
        // would wipe what the user had typed.
        if (fieldsPrepared) return
        fieldsPrepared = true
        if (isUnfreezeSuccess){
            // isSecondLogin always returns false, so this branch runs whenever unfreezing
            // succeeded.
            if (isSwitch || !isSecondLogin) {
                // Prefills the unfrozen phone number. It falls back to an empty string if the
                // number is null or the host is not a LoginActivity.
                view!!.findViewById<EditText>(R.id.et_account)?.setText(if (mActivity is LoginActivity) {
                    (mActivity as LoginActivity).getUnfreezePhone() ?:""
                } else {
                    ""
                })
                view!!.findViewById<ClearEditText>(R.id.et_pwd)?.setText("")
            }
        } else {
            // Without an unfreeze, only an account switch clears the fields.
            if (isSwitch) {
                setSwitch()

            }
        }

    }

    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep =true
        // Clears the flag so the next onStart prepares the fields of this newly built view.
        fieldsPrepared = false


        // 拦截容器点击事件
        view!!.findViewById<ConstraintLayout>(R.id.cl_container).setOnClickListener {
        }

        // 过滤器
        view!!.findViewById<EditText>(R.id.et_account).filters  = getAccountFilters()

        // Builds the two-colour prompt: the question in color_B3, followed by the register text in
        // the primary colour.
        SpanUtils.with(view!!.findViewById<TextView>(R.id.tv_forget))
                .append(getString(R.string.login_new_user_question))
                .setForegroundColor(ColorUtils.getColor(R.color.color_B3))
                .append(getString(R.string.login_go_register))
                .setForegroundColor(ColorUtils.getColor(R.color.primary_color)).create()
    }

    override fun initEventAndData() {

        // On focus, shows the clear icon only when the account field already has text.
        view!!.findViewById<EditText>(R.id.et_account).onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val length = view!!.findViewById<EditText>(R.id.et_account).text.length
                if (length > 0) {
                    view!!.findViewById<ImageView>(R.id.iv_account).visible()
                } else {
                    view!!.findViewById<ImageView>(R.id.iv_account).gone()
                }
            }
        }

        // Entering the password field checks the account with visible errors. Leaving it checks
        // the password with visible errors.
        view!!.findViewById<ClearEditText>(R.id.et_pwd).onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkAccount()
            } else {
                checkPwd()
            }
        }

        view!!.findViewById<EditText>(R.id.et_account).textChangeFlow().onEach {

            // Runs on every change before the filter below. This resets the error state and
            // disables the button as soon as the account is too short.
            if (it.length < 6) {
                view!!.findViewById<TextView>(R.id.tv_account_error).text = ""
                view!!.findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_bg)
                view!!.findViewById<TextView>(R.id.bt_login).isEnabled = false
            }

            if (it.isEmpty()) {
                view!!.findViewById<ImageView>(R.id.iv_account).gone()
            } else {
                view!!.findViewById<ImageView>(R.id.iv_account).visible()
            }
        }.filter {
            // Only text of 6 or more characters reaches the server check. Together with the 300 ms
            // debounce, typing "1234567" quickly sends one check for "1234567", not one for
            // "123456" as well.
            it.length >= 6
        }.debounce(300L).onEach {
            checkAccount(false) { accountRes ->
                val pwdRes = checkPwd(false)
                // The button is enabled only when both checks pass. Errors stay hidden here
                // because this path checks silently.
                view!!.findViewById<TextView>(R.id.bt_login).isEnabled = accountRes&&pwdRes
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        view!!.findViewById<ClearEditText>(R.id.et_pwd).textChangeFlow().onEach {

            // Same pattern as the account field, with a minimum of 8 characters.
            if (it.length < 8) {
                view!!.findViewById<TextView>(R.id.tv_pwd_error).text = ""
                view!!.findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_bg)
                view!!.findViewById<TextView>(R.id.bt_login).isEnabled = false
            }
        }.filter {
            it.length >= 8
        }.debounce(300L).onEach {
            checkAccount(false) { accountRes ->
                val pwdRes = checkPwd(true)
                view!!.findViewById<TextView>(R.id.bt_login).isEnabled = accountRes&&pwdRes
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Sets the first button state for any text already in the fields, for example after the
        // unfreeze prefill.
        checkAccount(false) { accountRes ->
            val pwdRes = checkPwd(false)
            view!!.findViewById<TextView>(R.id.bt_login).isEnabled = accountRes&&pwdRes
        }
    }

    /**
     * Passes its result to block, either right away or after a server reply. Empty and short input
     * give false. Only empty input can show an error. Text under 6 characters is neither cached
     * nor sent.
     */
    private fun checkAccount(showError:Boolean = true, block:((Boolean) -> Unit)? = null){
        val account = view!!.findViewById<EditText>(R.id.et_account).text?.toString()?:""
        if (account.isEmpty()){
            if (showError) {
                view!!.findViewById<TextView>(R.id.tv_account_error).text = getString(R.string.login_account_cannot_be_empty)
                view!!.findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        if (account.length < 6){
            block?.invoke(false)
            return
        }

        // A cached answer is used at once and updates the error UI the same way as a fresh reply.
        checkAccountResult[account]?.also {
            if (it){
                if (showError) {
                    view!!.findViewById<TextView>(R.id.tv_account_error).text = ""
                    view!!.findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_bg)
                }
            } else {
                if (showError) {
                    view!!.findViewById<TextView>(R.id.tv_account_error).text = getString(R.string.login_account_not_registered)
                    view!!.findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
            }
            block?.invoke(it)
            return
        }

        (presenter as RetrofitPresenter).checkAccount(account,"phone"){
            // The reply is cached under the text that was queried, even if the field has changed
            // since.
            checkAccountResult[account] = it
            // Example: a request for "1234567" comes back after the user has typed "12345678". The
            // answer is cached for "1234567", then the check runs again for "12345678". A stale
            // reply therefore never decides the button or the error state.
            if (account != (view!!.findViewById<EditText>(R.id.et_account).text?.toString()?:"")) {
                checkAccount(showError, block)
                return@checkAccount
            }
            if (it){
                if (showError) {
                    view!!.findViewById<TextView>(R.id.tv_account_error).text =""
                    view!!.findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_bg)
                }
            } else {
                if (showError) {
                    view!!.findViewById<TextView>(R.id.tv_account_error).text = getString(R.string.login_account_not_registered)
                    view!!.findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
            }
            block?.invoke(it)
        }

    }

    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {

    }

    /**
     * Runs synchronously. It returns true only for non-empty text that matches passwordRegex.
     */
    private fun checkPwd(showError: Boolean = true):Boolean{
        val pwd = view!!.findViewById<ClearEditText>(R.id.et_pwd).text?.toString() ?:""
        if (pwd.isEmpty()){
            if (showError) {
                view!!.findViewById<TextView>(R.id.tv_pwd_error).text = getString(R.string.setting_pwd_cant_empty)
                view!!.findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        if (!RegexUtils.isMatch(passwordRegex, pwd)) {// 密码强度
            if (showError) {
                view!!.findViewById<TextView>(R.id.tv_pwd_error).text = getString(R.string.setting_pwd_format_error)
                view!!.findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }  else {
            // A match clears any shown error even when showError is false. Because of this, a
            // silent check can still remove an earlier error.
            view!!.findViewById<TextView>(R.id.tv_pwd_error).text =""
            view!!.findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_bg)
            return true
        }
    }

    override fun initViewClick() {
        // Clearing the text fires the account flow, which hides this icon and disables the button.
        view!!.findViewById<ImageView>(R.id.iv_account).setOnDebouncedClickListener {
            view!!.findViewById<EditText>(R.id.et_account).setText("")
        }

        view!!.findViewById<TextView>(R.id.bt_login).setOnClickListener {

            com.jallalia.utlis.KeyBoardUtils.hideSoftInput(view!!.findViewById<EditText>(R.id.et_account))
            // The button is disabled before the request so repeated taps cannot send it again.
            // renderBtnEnable turns it back on.
            view!!.findViewById<TextView>(R.id.bt_login).isEnabled = false

                // Sends the raw field text. The last two arguments are null.
                presenter.subLoginByAccount(view!!.findViewById<EditText>(R.id.et_account).text.toString(),
                        view!!.findViewById<ClearEditText>(R.id.et_pwd).text.toString(),null,null)
        }

        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            KeyBoardUtils.hideSoftInput(view!!.findViewById<EditText>(R.id.et_account))
            if (mActivity is LoginActivity){
                (mActivity as LoginActivity).onChangeFragment(0, null, null, null, null, null, true)
            }
        }

        view!!.findViewById<TextView>(R.id.tv_forget).setOnClickListener {
            com.jallalia.utlis.KeyBoardUtils.hideSoftInput(view!!.findViewById<EditText>(R.id.et_account))
            if (mActivity is LoginActivity){
                (mActivity as LoginActivity).onChangeFragment(7)
            }
        }

        view!!.findViewById<TextView>(R.id.tv_verification_login).setOnDebouncedClickListener {
            com.jallalia.utlis.KeyBoardUtils.hideSoftInput(view!!.findViewById<EditText>(R.id.et_account))
            if (mActivity is LoginActivity){
                (mActivity as LoginActivity).onChangeFragment(3)
            }
        }

        // The custom one-click view starts its own login flow.
        view!!.findViewById<OnClickLoginView>(R.id.tv_one_click_login).setOnDebouncedClickListener {
            com.jallalia.utlis.KeyBoardUtils.hideSoftInput(view!!.findViewById<EditText>(R.id.et_account))
            view!!.findViewById<OnClickLoginView>(R.id.tv_one_click_login).ocLogin()
        }

        // Toggles the password field between its two input-type values and switches the eye icon
        // to match.
        view!!.findViewById<ImageView>(R.id.iv_pwd).setOnClickListener {
            if (view!!.findViewById<ClearEditText>(R.id.et_pwd).inputType == 0x00000091) {
                view!!.findViewById<ClearEditText>(R.id.et_pwd).inputType = 0x00000081
                view!!.findViewById<ImageView>(R.id.iv_pwd).setImageResource(R.drawable.setting_pwd_invisble)
            } else {
                view!!.findViewById<ClearEditText>(R.id.et_pwd).inputType = 0x00000091
                view!!.findViewById<ImageView>(R.id.iv_pwd).setImageResource(R.drawable.setting_pwd_visible)
            }
            // Moves the cursor back to the end after the input type changes.
            view!!.findViewById<ClearEditText>(R.id.et_pwd).setSelection(view!!.findViewById<ClearEditText>(R.id.et_pwd).text.toString().length)
        }
    }

    override fun renderBtnEnable() {
        view!!.findViewById<TextView>(R.id.bt_login).isEnabled =true
    }

    /**
     * Called when the account must go through registration. It saves status 2 and login_type 0,
     * plus the phone to use in the next step.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login","status",2)
        // When the presenter gives no phone, the typed account text is saved instead.
        if (phone.isNullOrEmpty()){
            SPUtils.put("login","phone",view!!.findViewById<EditText>(R.id.et_account).text.toString())
        } else {
            SPUtils.put("login","phone",phone?:"")
        }
        SPUtils.put("login","login_type",0)
        view!!.findViewById<EditText>(R.id.et_account)?.removeTextChangedListener(null)
        view!!.findViewById<ClearEditText>(R.id.et_pwd)?.removeTextChangedListener(null)

        // Detaching the focus listeners stops focus changes during teardown from starting account
        // or password checks.
        view!!.findViewById<EditText>(R.id.et_account)?.onFocusChangeListener = null
        view!!.findViewById<ClearEditText>(R.id.et_pwd)?.onFocusChangeListener = null

        // Opens registration with the entry url, then closes this host after one second. The close
        // is skipped if the fragment has been detached by then.
        mActivity.startActivity<RegisterInfoActivity>("extraUrl" to url,"extraType" to true)
        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        }
    }

    /**
     * Shows the message and closes the host activity.
     */
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
    }

    /**
     * Dispatches on the failure code. 602 and 902 show the error dialog, 603 goes through the
     * invite-code step, and any other code shows a toast.
     */
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        when (code) {
            602, 902 -> {
                showErrodialog(msg)
            }

            603 -> {
                (presenter as RetrofitPresenter).inviteCodeOp {
                    checkAccount(false) { accountRes ->
                        val pwdRes = checkPwd(false)
                        view!!.findViewById<TextView>(R.id.bt_login).isEnabled = accountRes&&pwdRes
                    }

                    if (it.toBoolean()){
                        if (mActivity is LoginActivity){
                            (mActivity as LoginActivity).onChangeFragment(8, onClickToken, "", onClickAccessCode)
                        }
                    }
                }
            }
            else -> {
                com.jallalia.utlis.ToastUtil.showShort(msg)
            }
        }
    }

    /**
     * Closes the progress dialog and saves status 1, login_type 1 and the last phone. It then lets
     * AppLockLoginUtils pick the next screen before finishing the host one second later.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        com.jallalia.utlis.KeyBoardUtils.hideSoftInput(view!!.findViewById<TextView>(R.id.bt_login))
        SPUtils.put("login","login_type",1)
        SPUtils.put("login","status",1)
        SPUtils.put("login","second_phone", UserInfoUtils.getInstance().getLastPhone()?:"")
        AppLockLoginUtils.goMainOrLockSet(mActivity,url,isAdded)

        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) return@mLaunch
            mActivity.finish()
        }
    }

    override fun showKeyboard() {
        super.showKeyboard()
        com.jallalia.utlis.KeyBoardUtils.showSoftInput(view!!.findViewById<EditText>(R.id.et_account))
    }

    /**
     * The entry url held by a LoginActivity host, or null for any other host.
     */
    val url:String?
    get() {
        return if (mActivity is LoginActivity) {
          (mActivity as LoginActivity).getMUrl()
        } else {
            null
        }
    }


    /**
     * True only when a LoginActivity host reports an account switch.
     */
    val isSwitch:Boolean
    get() {
        return if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).isSwitchAccount()
        } else {
            false
        }
    }

    /**
     * True only when a LoginActivity host reports that unfreezing succeeded.
     */
    val isUnfreezeSuccess:Boolean
    get() {
        return if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).isUnfreezeSuccess()
        } else {
            false
        }
    }

    /**
     * Always false, so it never blocks the unfreeze prefill in onStart.
     */
    val isSecondLogin:Boolean
    get() {
        return false
    }
    /**
     * Clearing both fields fires their text flows, which disable the login button.
     */
    fun setSwitch(){

        view!!.findViewById<EditText>(R.id.et_account)?.setText("")
        view!!.findViewById<ClearEditText>(R.id.et_pwd)?.setText("")
    }

    /**
     * The message is shown only when the host is a LoginActivity. Any other host drops it.
     */
    fun showErrodialog(msg:String){
        if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).showErroDialog(msg)
        }
    }
}
