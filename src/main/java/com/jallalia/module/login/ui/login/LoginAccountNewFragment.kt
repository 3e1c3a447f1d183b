/*
 * Runs an account-and-password login screen: it validates both fields as the user types, submits
 * the login through the presenter, and reacts to the presenter's render callbacks. Account checks
 * go through checkAccount, which caches each server answer by the exact text and re-runs if the
 * text changed while a request was pending. Password checks are local regex matches in
 * checkPassword. Two debounced text flows, focus listeners and one initial pass combine both
 * checks to enable or disable the login button. Remember-me state and saved credentials are read
 * and written through SPUtils under "login", and host data such as url, switch and unfreeze state
 * comes only from a LoginActivity host.
 */
package com.jallalia.module.login.ui.login

import android.text.InputFilter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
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
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils

import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Login fragment whose view is looked up by id on every access, so each helper reads the current
 * field contents rather than a captured value.
 */
class LoginAccountNewFragment : BaseLoginFragment() {
    // 缓存账号验证结果
    private val checkAccountResult = mutableMapOf<String, Boolean>()
    // Set once the switch or unfreeze field reset has run for the current view.
    private var fieldsPrepared = false
    override fun getContentViewId(): Int {
        return R.layout.fragment_login_account_new
    }

    /**
     * Returns false in every case, so the inner condition in onStart reduces to true and the phone
     * prefill runs whenever unfreeze succeeded on the first start.
     */
    fun isSecondLogin(): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()
        requireView()?.findViewById<EditText>(R.id.et_account)?.isFocusable = true
        requireView()?.findViewById<EditText>(R.id.et_account)?.isFocusableInTouchMode = true
        requireView()?.findViewById<EditText>(R.id.et_account)?.requestFocus()
        // Only the first onStart of this instance runs the unfreeze or switch reset; later starts,
        // such as returning from another screen, keep what the user typed.
        val firstStart = !fieldsPrepared
        fieldsPrepared = true
        if (firstStart && this.isUnfreezeSuccess) {
            if (this.isSwitch || !isSecondLogin()) {
                // The phone falls back to an empty string when the host is not a LoginActivity, so
                // the prefill below is skipped.
                val phone = if (mActivity is LoginActivity) {
                    (mActivity as LoginActivity).unfreezePhone
                } else {
                    ""
                }
                if (phone!!.isNotEmpty()) {
                    requireView()?.findViewById<EditText>(R.id.et_account)?.setText(phone)
                    requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.setText("")
                }
            }
        } else if (firstStart && this.isSwitch) {
            setSwitch()
        }
        // Moves the cursor to the end of any prefilled account, for example after the unfreeze
        // phone was set above.
        if (requireView()?.findViewById<EditText>(R.id.et_account)?.text!!.isNotEmpty()) {
            requireView()?.findViewById<EditText>(R.id.et_account)?.setSelection(requireView()?.findViewById<EditText>(R.id.et_account)?.text!!.length)
        }
        // Re-reads remember_me on every start, so the checkbox reflects a value changed elsewhere
        // since the view was built.
        updateRememberMeCheckboxState()
    }

    override fun initUI() {
        // Marks in the shared offline manager that a login step has started.
        IMOfflineManager.getInstance().hasLoginStep = true
        requireView()?.findViewById<ConstraintLayout>(R.id.cl_container)?.setOnClickListener { view ->
            KeyBoardUtils.hideSoftInput(
                view
            )
        }
        // Assigning filters replaces any filters set in the layout, so the account length limit
        // comes only from getEmailLength.
        val pwdEditTextNumberInputFilter = InputFilter.LengthFilter(getEmailLength())
        requireView()?.findViewById<EditText>(R.id.et_account)?.filters = arrayOf(pwdEditTextNumberInputFilter)
        // setMaxEms caps the field width in ems and does not limit how many characters can be
        // typed.
        requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.setMaxEms(16)
        // 加载记住我状态
        loadRememberMeState()
        // 根据配置动态显示免密登录和邮箱登录按钮
        updateButtonVisibilityAndNavigation()
    }

    override fun initEventAndData() {
        // 添加复选框状态变化监听器
        requireView()?.findViewById<CheckBox>(R.id.cb_remember_me)?.setOnClickListener {
            // A null result (view without the checkbox) matches neither branch of the false test
            // and falls into the else branch.
            val isChecked = requireView()?.findViewById<CheckBox>(R.id.cb_remember_me)?.isChecked
            if (isChecked == false) {
                // 当用户取消勾选记住账号时，清除缓存中的账号数据
                clearSavedAccount()
            } else {
                SPUtils.put("login", "remember_me", true)
            }
        }

        // Mirrors the text-flow icon toggling on focus gain, so the clear icon is correct when the
        // user returns to a field that was not edited.
        requireView()?.findViewById<EditText>(R.id.et_account)?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (requireView()?.findViewById<EditText>(R.id.et_account)?.text!!.isNotEmpty()) {
                    visible((requireView()?.findViewById<ImageView>(R.id.iv_account)))
                } else {
                    gone((requireView().findViewById<ImageView>(R.id.iv_account)))
                }
            }
        }
        requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Entering the password field shows account errors immediately, and leaving it
                // shows password errors.
                checkAccount()
            } else {
                checkPassword()
            }
        }

        // The first onEach runs for every change, including empty text, so the clear icon tracks
        // the field before the filter drops empty values.
        val mainAccountFlow = requireView()?.findViewById<EditText>(R.id.et_account)?.textChangeFlow()
            ?.onEach {
                if (it.isNotEmpty()) {
                    visible((requireView()?.findViewById<ImageView>(R.id.iv_account)))
                } else {
                    gone((requireView().findViewById<ImageView>(R.id.iv_account)))
                }
            }?.filter {
                it.isNotEmpty()
            }?.debounce(300)?.onEach {
                checkAccount {
                    val isPwdValid = checkPassword(showError = false)
                    requireView()?.findViewById<TextView>(R.id.bt_login)?.isEnabled = it && isPwdValid
                }
            }
        // Collecting in the view lifecycle scope cancels both flows when the view is destroyed, so
        // no callback touches a dead view.
        mainAccountFlow?.launchIn(this.viewLifecycleOwner.lifecycleScope)


        val mainPwdFlow = requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.textChangeFlow()
            ?.onEach {
                // Below 8 characters the password error is cleared and the button disabled without
                // running the regex. For example, "abc" shows no error, but the button stays off.
                if (it.length < 8) {
                    requireView()?.findViewById<TextView>(R.id.tv_pwd_error)?.text = ""
                    requireView()?.findViewById<LinearLayout>(R.id.ll_pwd)?.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    requireView()?.findViewById<TextView>(R.id.bt_login)?.isEnabled = false
                }
            }?.filter {
                it.length >= 8
            }?.debounce(300)?.onEach {
                checkAccount(showError = false) {
                    val isPwdValid = checkPassword(showError = true)
                    requireView()?.findViewById<TextView>(R.id.bt_login)?.isEnabled = it && isPwdValid
                }
            }
        mainPwdFlow?.launchIn(this.viewLifecycleOwner.lifecycleScope)

        // Sets the initial button state from whatever the fields already hold, without showing
        // errors, so prefilled credentials can be submitted without typing.
        checkAccount(showError = false) {
            val isPwdValid = checkPassword(showError = false)
            requireView()?.findViewById<TextView>(R.id.bt_login)?.isEnabled = it && isPwdValid
        }
    }

    override fun initViewClick() {
        requireView()?.findViewById<ImageView>(R.id.iv_back)?.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView()?.findViewById<EditText>(R.id.et_account))
            mActivity?.run {
                if (this is LoginActivity) {
                    onChangeFragment(9)
                }
            }
        }
        // Clearing the text also hides this icon, through the account text flow's empty branch.
        requireView()?.findViewById<ImageView>(R.id.iv_account)?.setOnDebouncedClickListener { requireView()?.findViewById<EditText>(R.id.et_account)?.setText("") }

        requireView()?.findViewById<ImageView>(R.id.iv_pwd)?.setOnClickListener {
            // Under Android InputType, 145 is visible-password text and 129 is hidden-password
            // text, so each click swaps between them and updates the eye icon to match.
            if (requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.inputType == 145) {
                requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.inputType = 129
                requireView()?.findViewById<ImageView>(R.id.iv_pwd)?.setImageResource(R.drawable.login_pwd_invisble)
            } else {
                requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.inputType = 145
                requireView()?.findViewById<ImageView>(R.id.iv_pwd)?.setImageResource(R.drawable.login_pwd_visible)
            }
            // Puts the cursor back at the end of the password after the input type switch.
            requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.setSelection(requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.text.toString().length)
        }

        // 登录按钮点击事件
        requireView()?.findViewById<TextView>(R.id.bt_login)?.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView()?.findViewById<EditText>(R.id.et_account))
            performLogin()
        }

        // 注册按钮点击事件
        requireView()?.findViewById<TextView>(R.id.tv_go_register)?.setOnDebouncedClickListener {
            (mActivity as? LoginActivity)?.onChangeFragment(10)
        }

        requireView()?.findViewById<TextView>(R.id.bt_register5)?.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView()?.findViewById<EditText>(R.id.et_account))
            val config = RegisterConfigManager.getRegisterConfigV2()
            // Phone verify equal to 1 gives 12; any other config gives 11, whether or not phone
            // password is 1.
            val type = if (config.phone.verify == 1) {
                12
            } else if (config.phone.password == 1) {
                11
            } else {
                11
            }
            (mActivity as? LoginActivity)?.onChangeFragment(type)
        }

        requireView()?.findViewById<TextView>(R.id.bt_register6)?.setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView()?.findViewById<EditText>(R.id.et_account))
            val config = RegisterConfigManager.getRegisterConfigV2()
            // Mail verify equal to 1 gives 14. Otherwise mail password equal to 1 gives 15, and
            // anything else falls back to 14.
            val type = if (config.mail.verify == 1){
                14
            } else if (config.mail.password == 1){
                15
            }else{
                14
            }
            (mActivity as? LoginActivity)?.onChangeFragment(type)
        }
    }

    /**
     * 根据系统配置动态更新UI显示
     */
    private fun updateButtonVisibilityAndNavigation(){
        // Reads the login config, not the register config used by the click handlers, to decide
        // which shortcut buttons are shown.
        val loginConfig = RegisterConfigManager.getLoginConfigV2()

        // 根据系统配置控制"免密登录"按钮显示/隐藏
        if (loginConfig.phone.verify == 1) {
            visible(requireView()?.findViewById<TextView>(R.id.bt_register5))
        } else {
            gone(requireView().findViewById<TextView>(R.id.bt_register5))
        }

        // 根据系统配置控制"邮箱登录"按钮显示/隐藏
        if (loginConfig.mail.verify == 1) {
            visible(requireView()?.findViewById<TextView>(R.id.bt_register6))
        } else {
            gone(requireView().findViewById<TextView>(R.id.bt_register6))
        }
    }

    /**
     * Reports the result through block instead of a return value, because an uncached account
     * needs an asynchronous presenter call. showError only controls whether the field's error text
     * and background are changed.
     */
    private fun checkAccount(showError: Boolean = true, block: ((isSuccess: Boolean) -> Unit)? = null) {
        val accountEdit = requireView()?.findViewById<EditText>(R.id.et_account)
        val phone = accountEdit?.text?.toString() ?: ""
        // Empty text never reaches the cache or the server. It reports false at once.
        if (phone.isEmpty()) {
            if (showError) {
                requireView()?.findViewById<TextView>(R.id.tv_account_error)?.text = getString(R.string.login_account_cannot_be_empty)
                requireView()?.findViewById<LinearLayout>(R.id.ll_phone)?.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        // 先从缓存中获取验证结果
        checkAccountResult[phone]?.let { isSuccess ->
            if (isSuccess) {
                if (showError) {
                    requireView()?.findViewById<TextView>(R.id.tv_account_error)?.text = ""
                    requireView()?.findViewById<LinearLayout>(R.id.ll_phone)?.setBackgroundResource(R.drawable.rect_common_edit_bg)
                }
            } else {
                if (showError) {
                    requireView()?.findViewById<TextView>(R.id.tv_account_error)?.text = getString(R.string.login_account_not_registered)
                    requireView()?.findViewById<LinearLayout>(R.id.ll_phone)?.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
            }
            block?.invoke(isSuccess)
        } ?: run {
            (presenter as RetrofitPresenter).checkAccount(phone, "login_account") { isSuccess ->
                // 将结果存入缓存
                checkAccountResult[phone] = isSuccess
                // If the field changed while the request was pending, the stale result is only
                // cached, and the check restarts for the current text. For example, "abc" is
                // requested, the user types "abcd", the "abc" answer is stored, and block runs for
                // "abcd" instead.
                if (phone != (requireView()?.findViewById<EditText>(R.id.et_account)?.text?.toString() ?: "")) {
                    checkAccount(showError, block)
                    return@checkAccount
                }

                if (isSuccess) {
                    if (showError) {
                        requireView()?.findViewById<TextView>(R.id.tv_account_error)?.text = ""
                        requireView()?.findViewById<LinearLayout>(R.id.ll_phone)?.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    }
                } else {
                    if (showError) {
                        requireView()?.findViewById<TextView>(R.id.tv_account_error)?.text = getString(R.string.login_account_not_registered)
                        requireView()?.findViewById<LinearLayout>(R.id.ll_phone)?.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                    }
                }
                block?.invoke(isSuccess)
            }
        }
    }

    /**
     * Returns the result synchronously. Success always clears the error text and background, even
     * when showError is false; failures only show errors when it is true.
     */
    private fun checkPassword(showError: Boolean = true): Boolean {
        val pwdEdit = requireView()?.findViewById<ClearEditText>(R.id.et_pwd)
        val pwd = (pwdEdit?.text?.toString() ?: "")
        if (pwd.isEmpty()) {
            if (showError) {
                requireView()?.findViewById<TextView>(R.id.tv_pwd_error)?.text =
                    getString(R.string.setting_pwd_cant_empty)
                requireView()?.findViewById<LinearLayout>(R.id.ll_pwd)?.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        // The pattern comes from getPasswordRegex, so the accepted format is decided there, not
        // here.
        if (!RegexUtils.isMatch(getPasswordRegex(), pwd)) {
            if (showError) {
                requireView()?.findViewById<TextView>(R.id.tv_pwd_error)?.text =
                    getString(R.string.setting_pwd_format_error)
                requireView()?.findViewById<LinearLayout>(R.id.ll_pwd)?.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        requireView()?.findViewById<TextView>(R.id.tv_pwd_error)?.text = ""
        requireView()?.findViewById<LinearLayout>(R.id.ll_pwd)?.setBackgroundResource(R.drawable.rect_common_edit_bg)
        return true
    }

    private fun performLogin() {
        // Only the password is checked here; the account state comes from the button being enabled
        // by the earlier checks.
        if (!checkPassword()) {
            return
        }
        val phone = requireView()?.findViewById<EditText>(R.id.et_account)?.text.toString()
        val pwd = requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.text.toString()
        // Disabled before sending so repeated taps cannot start a second login; renderLoginFail or
        // renderBtnEnable turns it back on.
        requireView()?.findViewById<TextView>(R.id.bt_login)?.setEnabled(false)
        presenter.subLoginByAccount(phone, pwd, "login_account",null)
    }


    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        // A phone from the presenter overwrites the account only when remember-me is unchecked, so
        // a remembered account is kept. A null phone changes nothing.
        if (phone != null && requireView()?.findViewById<CheckBox>(R.id.cb_remember_me)?.isChecked != true) {
            requireView()?.findViewById<EditText>(R.id.et_account)?.setText(phone)
        }
    }

    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(requireView()?.findViewById(R.id.et_account))
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
    }


    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        // Codes 602 and 902 show the host's error dialog, 603 runs the presenter's invite code
        // step and then silently re-evaluates the button, and any other code shows a toast.
        when (code) {
            602 -> {
                showErrodialog(msg)
            }
            603 -> (presenter as RetrofitPresenter).inviteCodeOp() {
                checkAccount(false) {
                    val isPwdValid = checkPassword(showError = false)
                    requireView()?.findViewById<TextView>(R.id.bt_login)?.setEnabled(it && isPwdValid)
                }
            }
            902 -> {
                showErrodialog(msg)
            }
            else -> {
                ToastUtil.showShort(msg)
            }
        }
        // Runs after every branch, so the button disabled in performLogin is always re-enabled on
        // failure.
        requireView()?.findViewById<TextView>(R.id.bt_login)?.setEnabled(true)
    }

    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(
            requireView()?.findViewById<TextView>(R.id.bt_login)
        )
        // Saves or clears credentials before the login flags are written and navigation starts,
        // using the checkbox state at this moment.
        saveAccountIfRemembered()
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        // Stores an empty string when no last phone is available.
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().getLastPhone() ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity, url, isAdded)
        // Finishes the host one second later, and only if this fragment is still attached, so
        // navigation started by goMainOrLockSet can begin first.
        mLaunch(mMain) {
            mDelay(1000L)
            if (isAdded) {
                mActivity?.finish()
            }
        }
    }

    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        // Any login check message ends the whole login activity after it is shown.
        mActivity?.finish()
    }

    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        // Falls back to the typed account when the presenter supplies no phone.
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", requireView()?.findViewById<EditText>(R.id.et_account)?.text.toString())
        } else {
            SPUtils.put("login", "phone", phone)
        }
        SPUtils.put("login", "login_type", 0)
        // Opens registration info with the host url and a true extraType, then finishes the login
        // host after the same one-second attached check as a successful login.
        AnkoInternals.internalStartActivity(mActivity, RegisterInfoActivity::class.java, arrayOf("extraUrl" to url, "extraType" to true))
        mLaunch(mMain) {
            mDelay(1000L)
            if (isAdded) {
                mActivity?.finish()
            }
        }
    }

    override fun renderBtnEnable() {
        requireView()?.findViewById<TextView>(R.id.bt_login)?.setEnabled(true)
    }



    /**
     * Resolves to null when the host is not a LoginActivity; the same fallback pattern gives false
     * in isSwitch and isUnfreezeSuccess.
     */
    val url: String? get() {
        return if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).mUrl
        } else {
            null
        }
    }

    val isSwitch: Boolean get() {
        return if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).isSwitchAccount
        } else {
            false
        }
    }

    val isUnfreezeSuccess: Boolean get() {
        return if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).isUnfreezeSuccess
        } else {
            false
        }
    }

    /**
     * When switching accounts with remember-me checked, the account stays and only the password is
     * cleared; otherwise both fields are emptied.
     */
    fun setSwitch() {
        if (requireView()?.findViewById<CheckBox>(R.id.cb_remember_me)?.isChecked == true) {
            requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.setText("")
        } else {
            requireView()?.findViewById<EditText>(R.id.et_account)?.setText("")
            requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.setText("")
        }

    }

    /**
     * Does nothing unless the host is a LoginActivity. A null message is shown as an empty string.
     */
    private fun showErrodialog(msg: String?) {
        mActivity?.run {
            if (this is LoginActivity) {
                showErroDialog(msg ?: "")
            }
        }
    }

    /**
     * 加载记住我状态
     */
    private fun loadRememberMeState() {
        // Defaults to true when nothing was stored, so a fresh install starts with remember-me
        // checked.
        val rememberMe = SPUtils.get("login", "remember_me", true)
        requireView()?.findViewById<CheckBox>(R.id.cb_remember_me)?.setChecked(rememberMe)

        if (rememberMe) {
            val savedAccount: String? = SPUtils.get("login", "saved_account", "")
            val savedAccountType: String? = SPUtils.get("login", "saved_account_type", "")
            val savedPwdAccount: String? = SPUtils.get("login", "saved_pwd_account", "")

            // Both fields are filled only when a saved account exists; the saved password is
            // written into the password field as stored.
            if (savedAccount!!.isNotEmpty()) {
                requireView()?.findViewById<EditText>(R.id.et_account)?.setText(savedAccount)
                requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.setText(savedPwdAccount)

                // 设置光标位置
                requireView()?.findViewById<EditText>(R.id.et_account)?.setSelection(savedAccount.length)
            }
        }
    }

    /**
     * 更新记住我复选框状态
     */
    private fun updateRememberMeCheckboxState() {
        val rememberMe = SPUtils.get("login", "remember_me", true)
        requireView()?.findViewById<CheckBox>(R.id.cb_remember_me)?.isChecked = rememberMe
    }

    /**
     * 清除已保存的账号数据
     */
    private fun clearSavedAccount() {
        // Empties all three saved keys and records remember_me as false, so loadRememberMeState
        // skips the prefill on the next load.
        SPUtils.put("login", "saved_account", "")
        SPUtils.put("login", "saved_account_type", "")
        SPUtils.put("login", "saved_pwd_account", "")
        SPUtils.put("login", "remember_me", false)
    }

    /**
     * 根据记住我状态保存账号信息
     */
    private fun saveAccountIfRemembered() {
        // A checked box with an empty account writes nothing and keeps any previously saved
        // values; an unchecked box clears them.
        if (requireView()?.findViewById<CheckBox>(R.id.cb_remember_me)?.isChecked == true) {
            val account = requireView()?.findViewById<EditText>(R.id.et_account)?.text.toString()
            val pwdAccount = requireView()?.findViewById<ClearEditText>(R.id.et_pwd)?.text.toString()

            if (account.isNotEmpty()) {
                SPUtils.put("login", "saved_account", account)
                SPUtils.put("login", "saved_account_type", "login_account")
                SPUtils.put("login", "saved_pwd_account", pwdAccount)
                SPUtils.put("login", "remember_me", true)
            }
        }else{
            // 未勾选记住账号时，清除缓存中的账号数据
            clearSavedAccount()
        }
    }
}
