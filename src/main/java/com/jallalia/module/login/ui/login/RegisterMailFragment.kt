/*
 * Runs the e-mail registration screen: it watches the e-mail, password and invite-code fields,
 * shows per-field error text and error backgrounds, enables the submit button (bt_login) only
 * while the inputs pass, and sends the registration through the presenter. Input reaches the
 * checks three ways: text-change flows for e-mail and invite code, a TextWatcher for the password,
 * and focus listeners that show errors when a field is left. Every check reads live field text
 * through requireView(), so it must run while the view exists. mInviteCodeOp comes from the
 * presenter's inviteCodeOp callback and decides whether the invite row shows and whether the
 * invite code counts toward the button. The presenter answers through the render* overrides, which
 * re-enable the button, show errors, or store login state and close the activity.
 */
package com.jallalia.module.login.ui.login

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity

class RegisterMailFragment : BaseLoginFragment() {

    /**
     * Written only by renderInviteCodeOp. A value of 1 or more makes the invite code part of the
     * button rule in the e-mail flow and in updateRegisterButtonState. It is also sent with every
     * registration request.
     */
    private var mInviteCodeOp = 0

    private val checkAccountResult = mutableMapOf<String, Boolean>()

    override fun getContentViewId() = R.layout.fragment_register_mail

    /**
     * Runs on every start, not just the first. It focuses the e-mail field and puts the caret
     * after the existing text, with 0 used when the text is null.
     */
    override fun onStart() {
        super.onStart()

        requireView().findViewById<EditText>(R.id.et_mail).let {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.requestFocus()
            it.setSelection(it.text?.length ?: 0)
        }
    }

    /**
     * Tapping the container's background hides the soft keyboard. The forget-password link's
     * visibility is set once here from the register config and is not re-checked later.
     */
    override fun initUI() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_container).setOnClickListener {
            KeyBoardUtils.hideSoftInput(it)
        }

        requireView().findViewById<EditText>(R.id.et_mail).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        requireView().findViewById<ClearEditText>(R.id.et_pwd).setMaxEms(16)

        // 初始化底部按鈕可見性
        updateButtonVisibilityAndNavigation()
    }

    /**
     * Wires all live validation. The e-mail flow clears errors right away, but only checks an
     * address after 300 ms of quiet. The invite flow checks on every keystroke once there are four
     * characters. Focus changes show errors when a field is left. The invite-code setting is then
     * requested from the presenter, and its result arrives through renderInviteCodeOp.
     */
    override fun initEventAndData() {
        // 郵箱輸入監聽 - 帳號框即時反饋
        requireView().findViewById<EditText>(R.id.et_mail).textChangeFlow()
            .onEach { text: Editable ->
                // 添加調試日誌
                Mloger.d(
                    "LoginMail",
                    "郵箱輸入變化: '$text'"
                )
                Mloger.d("LoginMail", "郵箱長度: ${text.length}")
                Mloger.d(
                    "LoginMail",
                    "郵箱正則匹配: ${RegexUtils.isMatch(getEmailRegex(), text)}"
                )

                // This runs on every change, before filtering. Any text that is empty or not an
                // address clears the account error and disables the button at once, so the button
                // never stays enabled for stale input.
                if (text.isEmpty() || !RegexUtils.isMatch(getEmailRegex(), text)) {
                    requireView().findViewById<TextView>(R.id.tv_account_error).text = ""
                    requireView().findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_bg)
                    requireView().findViewById<TextView>(R.id.bt_login).isEnabled = false
                }

                // 控制清除按鈕顯示/隱藏
                if (!text.isNullOrEmpty() && text.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.iv_account).visible()
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_account).gone()
                }
            }
            .filter {
                val shouldCheck = it.isNotEmpty() && RegexUtils.isMatch(getEmailRegex(), it)
                Mloger.d("LoginMail", "過濾器結果: $shouldCheck")
                shouldCheck
            }
            .debounce(300)
            .onEach {
                // 防抖後才檢查帳號格式
                Mloger.d("LoginMail", "開始檢查帳號: '${requireView().findViewById<EditText>(R.id.et_mail).text}'")
                // The account result is combined with silent password and invite checks. With
                // showError false, a failing check leaves any existing error text alone, while a
                // passing check clears its own error.
                checkAccount {
                    Mloger.d("LoginMail", "帳號檢查結果: $it")
                    val passwordValid = checkPassword(false)
                    val inviteCodeValid = checkInviteCode(false)

                    // The invite code counts only when the presenter reported a value of 1 or
                    // more. Otherwise account and password alone decide the button.
                    if (mInviteCodeOp >= 1) {
                        requireView().findViewById<TextView>(R.id.bt_login).isEnabled =
                            it && passwordValid && inviteCodeValid
                    } else {
                        requireView().findViewById<TextView>(R.id.bt_login).isEnabled =
                            it && passwordValid
                    }
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 密碼輸入監聽 - TextWatcher即時更新按鈕狀態，不立即驗證
        requireView().findViewById<ClearEditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only an emptied password clears its error here. Other password errors stay until
            // focus leaves the field or a passing check clears them. The button state is
            // recomputed on every edit.
            override fun afterTextChanged(s: Editable?) {
                // 清除錯誤顯示
                val passwordText = s?.toString() ?: ""
                if (passwordText.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_pwd_error).text = ""
                    requireView().findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_bg)
                }
                // 立即更新按鈕狀態
                updateRegisterButtonState()
            }
        })

        // 邀請碼輸入監聽 - 即時反饋
        requireView().findViewById<EditText>(R.id.et_invite).textChangeFlow()
            .onEach { text: Editable ->
                // 清除錯誤顯示當少於4位時
                if (text.length < 4) {
                    // Below four characters the invite error is cleared and the button is
                    // disabled, without showing any message.
                    requireView().findViewById<TextView>(R.id.tv_invite_error).text = ""
                    requireView().findViewById<LinearLayout>(R.id.ll_invite).setBackgroundResource(R.drawable.rect_common_edit_bg)
                    requireView().findViewById<TextView>(R.id.bt_login).isEnabled = false
                }
            }
            .filter { it.length >= 4 } // 只在4位以上才檢查
            .onEach {
                // The account check is silent here, and only the invite result is shown. Unlike
                // the e-mail flow, this path always includes the invite result in the button
                // state. It has no debounce, so it runs on each keystroke from the fourth
                // character on.
                checkAccount(false) {
                    val passwordValid = checkPassword(false)
                    val inviteCodeValid = checkInviteCode(true) // 顯示驗證結果

                    requireView().findViewById<TextView>(R.id.bt_login).isEnabled =
                        it && passwordValid && inviteCodeValid
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 焦點切換監聽
        requireView().findViewById<EditText>(R.id.et_mail).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // On focus, the clear icon appears only if the field already holds text.
                if (!requireView().findViewById<EditText>(R.id.et_mail).text.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(R.id.iv_account).visible()
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_account).gone()
                }
            }
        }

        // 密碼焦點監聽 - 失去焦點時顯示錯誤提示
        requireView().findViewById<ClearEditText>(R.id.et_pwd).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focusing the password shows an account error if the e-mail is empty or
                // malformed. Leaving the password field runs the length-based check, which shows
                // its own errors.
                checkAccount()
            } else {
                validatePassword()
            }
        }

        // 邀請碼焦點監聽
        requireView().findViewById<EditText>(R.id.et_invite).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Behaves the same way as the password field: entering re-checks the account with
                // errors shown, and leaving shows the invite-code error.
                checkAccount()
            } else {
                checkInviteCode()
            }
        }

        // 獲取邀請碼操作配置
        (presenter as RetrofitPresenter).inviteCodeOp { count ->
            renderInviteCodeOp(count)
        }
    }

    /**
     * Stores the setting and shows the invite row when toBoolean holds for it. Both callers here
     * leave clearCode false. A hidden row therefore keeps any typed code, and performRegister
     * still sends that text.
     */
    private fun renderInviteCodeOp(it: Int, clearCode: Boolean = false) {
        mInviteCodeOp = it
        if (it.toBoolean()) {
            requireView().findViewById<LinearLayout>(R.id.ll_invite).visible()
        } else {
            if (clearCode) requireView().findViewById<EditText>(R.id.et_invite).setText("")
            requireView().findViewById<LinearLayout>(R.id.ll_invite).gone()
        }
    }

    override fun initViewClick() {
        // The keyboard is hidden before the switch. If the host is not a LoginActivity, the as?
        // cast yields null and nothing happens.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_mail))
            (mActivity as? LoginActivity)?.onChangeFragment(10, isBack = true)
        }

        // 清除帳號按鈕
        requireView().findViewById<ImageView>(R.id.iv_account).setOnDebouncedClickListener {
            // Emptying the field sends the text through the e-mail flow, which disables the button
            // and hides this icon.
            requireView().findViewById<EditText>(R.id.et_mail).setText("")
        }

        // 密碼顯示切換
        requireView().findViewById<ImageView>(R.id.iv_pwd).setOnClickListener {
            // Flips the field between these two input-type values and swaps the eye icon to match.
            // Any other current type, including the field's starting type, falls into the second
            // branch.
            if (requireView().findViewById<ClearEditText>(R.id.et_pwd).inputType == 0x00000091) {
                requireView().findViewById<ClearEditText>(R.id.et_pwd).inputType = 0x00000081
                requireView().findViewById<ImageView>(R.id.iv_pwd).setImageResource(R.drawable.login_pwd_invisble)
            } else {
                requireView().findViewById<ClearEditText>(R.id.et_pwd).inputType = 0x00000091
                requireView().findViewById<ImageView>(R.id.iv_pwd).setImageResource(R.drawable.login_pwd_visible)
            }
            // Puts the caret back after the last character once the input type has changed.
            requireView().findViewById<ClearEditText>(R.id.et_pwd)
                .setSelection(requireView().findViewById<ClearEditText>(R.id.et_pwd).text.toString().length)
        }

        // 註冊按鈕 - 驗證並提交
        requireView().findViewById<TextView>(R.id.bt_login).setOnDebouncedClickListener {
            // The click listener is debounced, and performRegister disables the button before the
            // request, so repeated taps cannot send twice.
            KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_mail))
            performRegister()
        }

        // 註冊按鈕 - 跳轉到註冊頁面
        requireView().findViewById<TextView>(R.id.bt_register5).setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_mail))
            (mActivity as? LoginActivity)?.onChangeFragment(9)
        }

        // 忘記密碼按鈕 - 跳轉到找回密碼頁面
        requireView().findViewById<TextView>(R.id.tv_forget2).setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_mail))
            (mActivity as? LoginActivity)?.onChangeFragment(20)
        }
    }

    /**
     * 根據配置顯示/隱藏忘記密碼按鈕
     */
    private fun updateButtonVisibilityAndNavigation() {
        // 檢查是否允許找回密碼 - 隱藏forget按鈕
        val allowResetPassword = RegisterConfigManager.getRegisterConfigV2().mail.verify == 1
        // Shown only when mail.verify equals 1; any other value hides the link.
        requireView().findViewById<TextView>(R.id.tv_forget2).apply {
            if (allowResetPassword) visible() else gone()
        }
    }

    /**
     * 檢查帳號格式 - 用於TextChangeFlow
     */
    private fun checkAccount(showError: Boolean = true, block: ((Boolean) -> Unit)? = null) {
        // Reports through block instead of a return value, and block may be null, as the focus
        // listeners pass none. Each failure invokes block(false) and returns early. A pass invokes
        // block(true) but does not clear an earlier account error. validateEmail is the path that
        // clears it.
        val emailText = requireView().findViewById<EditText>(R.id.et_mail).text?.toString() ?: ""

        Mloger.d("LoginMail", "checkAccount 開始檢查: '$emailText'")

        if (emailText.isEmpty()) {
            Mloger.d("LoginMail", "帳號為空")
            if (showError) {
                requireView().findViewById<TextView>(R.id.tv_account_error).text = getString(R.string.hint_mail)
                requireView().findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        if (!RegexUtils.isMatch(getEmailRegex(), emailText)) {
            Mloger.d("LoginMail", "郵箱格式不正確: '$emailText'")
            if (showError) {
                requireView().findViewById<TextView>(R.id.tv_account_error).text = getString(R.string.login_account_format_error)
                requireView().findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            block?.invoke(false)
            return
        }

        // 驗證通過
        block?.invoke(true)
    }

    /**
     * 驗證郵箱 - 即時反饋
     */
    private fun validateEmail(): Boolean {
        // Used only by performRegister. It always writes the error state, setting it on failure
        // and clearing it on success.
        val emailText = requireView().findViewById<EditText>(R.id.et_mail).text?.toString() ?: ""

        return when {
            emailText.isEmpty() -> {
                requireView().findViewById<TextView>(R.id.tv_account_error).text = getString(R.string.hint_mail)
                requireView().findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                false
            }
            !RegexUtils.isMatch(getEmailRegex(), emailText) -> {
                requireView().findViewById<TextView>(R.id.tv_account_error).text = getString(R.string.login_account_format_error)
                requireView().findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                false
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_account_error).text = ""
                requireView().findViewById<LinearLayout>(R.id.ll_phone).setBackgroundResource(R.drawable.rect_common_edit_bg)
                true
            }
        }
    }

    /**
     * 驗證密碼並顯示錯誤
     */
    private fun validatePassword(): Boolean {
        // The rule here is length only. "1234567" (seven characters) fails, while "12345678"
        // passes. Both focus loss and performRegister rely on it.
        val passwordText = requireView().findViewById<ClearEditText>(R.id.et_pwd).text?.toString() ?: ""

        return when {
            passwordText.isEmpty() -> {
                requireView().findViewById<TextView>(R.id.tv_pwd_error).text = getString(R.string.setting_pwd_cant_empty)
                requireView().findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                false
            }
            passwordText.length < 8 -> {
                requireView().findViewById<TextView>(R.id.tv_pwd_error).text = getString(R.string.setting_pwd_format_error)
                requireView().findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                false
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_pwd_error).text = ""
                requireView().findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_bg)
                true
            }
        }
    }

    /**
     * 更新註冊按鈕狀態
     */
    private fun updateRegisterButtonState() {
        // Rebuilds the button state from raw text without showing any error. The password rule
        // matches validatePassword's eight-character minimum. When the code is required,
        // checkInviteCode(false) may clear an existing invite error on success.
        val accountText = requireView().findViewById<EditText>(R.id.et_mail).text?.toString() ?: ""
        val passwordText = requireView().findViewById<ClearEditText>(R.id.et_pwd).text?.toString() ?: ""

        if (mInviteCodeOp >= 1) {
            // 需要邀請碼
            requireView().findViewById<TextView>(R.id.bt_login).isEnabled = accountText.isNotEmpty() &&
                    passwordText.isNotEmpty() &&
                    RegexUtils.isMatch(getEmailRegex(), accountText) &&
                    passwordText.length >= 8 &&
                    checkInviteCode(false)
        } else {
            // 不需要邀請碼
            requireView().findViewById<TextView>(R.id.bt_login).isEnabled = accountText.isNotEmpty() &&
                    passwordText.isNotEmpty() &&
                    RegexUtils.isMatch(getEmailRegex(), accountText) &&
                    passwordText.length >= 8
        }
    }

    /**
     * 檢查密碼有效性 - 通用驗證函數
     */
    fun checkPassword(showError: Boolean = true): Boolean {
        // Unlike validatePassword, this judges the password with getPasswordRegex(). Whatever
        // showError is, a pass clears the password error and restores the normal background.
        val passwordText = requireView().findViewById<ClearEditText>(R.id.et_pwd).text?.toString() ?: ""

        return when {
            passwordText.isEmpty() -> {
                if (showError) {
                    requireView().findViewById<TextView>(R.id.tv_pwd_error).text = getString(R.string.setting_pwd_cant_empty)
                    requireView().findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                false
            }
            !RegexUtils.isMatch(getPasswordRegex(), passwordText) -> {
                if (showError) {
                    requireView().findViewById<TextView>(R.id.tv_pwd_error).text = getString(R.string.setting_pwd_format_error)
                    requireView().findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                false
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_pwd_error).text = ""
                requireView().findViewById<LinearLayout>(R.id.ll_pwd).setBackgroundResource(R.drawable.rect_common_edit_bg)
                true
            }
        }
    }

    /**
     * 檢查邀請碼格式 - 即時反饋
     */
    fun checkInviteCode(showError: Boolean = true): Boolean {
        // The order of the checks matters. "".all { it == '0' } is true, so the empty check must
        // come first to get the right message. "0000" is then rejected as all zeros before the
        // regex is consulted, even if it would match.
        val inviteCodeText = requireView().findViewById<EditText>(R.id.et_invite).text.toString()
        return when {
            inviteCodeText.isEmpty() -> {
                if (showError) {
                    requireView().findViewById<TextView>(R.id.tv_invite_error).text = getString(R.string.login_invite_code_cannot_be_empty)
                    requireView().findViewById<LinearLayout>(R.id.ll_invite).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                false
            }
            inviteCodeText.all { it == '0' } -> {
                // 全是0
                if (showError) {
                    requireView().findViewById<TextView>(R.id.tv_invite_error).text = getString(R.string.login_invite_code_cannot_be_all_zeros)
                    requireView().findViewById<LinearLayout>(R.id.ll_invite).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                false
            }
            !RegexUtils.isMatch(getInviteCodeRegex(), inviteCodeText) -> {
                if (showError) {
                    requireView().findViewById<TextView>(R.id.tv_invite_error).text = getString(R.string.login_invite_code_format_error)
                    requireView().findViewById<LinearLayout>(R.id.ll_invite).setBackgroundResource(R.drawable.rect_common_edit_error_bg)
                }
                false
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_invite_error).text = ""
                requireView().findViewById<LinearLayout>(R.id.ll_invite).setBackgroundResource(R.drawable.rect_common_edit_bg)
                true
            }
        }
    }

    /**
     * 驗證欄位並提交註冊請求
     */
    private fun performRegister() {
        // 驗證所有欄位
        if (!validateEmail() || !validatePassword()) {
            return
        }

        // Values are read after validation passes. The invite text is sent whether or not the row
        // is visible.
        val account = requireView().findViewById<EditText>(R.id.et_mail).text.toString()
        val password = requireView().findViewById<ClearEditText>(R.id.et_pwd).text.toString()
        val inviteCode = requireView().findViewById<EditText>(R.id.et_invite).text.toString()

        // 立即禁用按鈕防止重複提交
        requireView().findViewById<TextView>(R.id.bt_login).isEnabled = false

        // 直接呼叫 presenter 進行註冊
        presenter.subRegisterNew(
            account,
            null,
            password,
            getAreaCode().toString(),
            inviteCode,
            mInviteCodeOp,
            "mail"
        )
    }

    /**
     * Only the first argument is used, and it fills the e-mail field. Setting the text runs it
     * through the e-mail flow like typed input.
     */
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        // 設置帳號
        phone?.let {
            requireView().findViewById<EditText>(R.id.et_mail).setText(it)
        }
    }

    override fun showKeyboard() {
        KeyBoardUtils.showSoftInput(requireView().findViewById<EditText>(R.id.et_mail))
    }

    /**
     * The button is re-enabled first, so every failure leaves it clickable unless the branch for
     * code 603 recomputes it. Codes 902 and 602 open the host's error dialog, and any other code
     * shows a short toast.
     */
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        requireView().findViewById<TextView>(R.id.bt_login).isEnabled = true
        when (code) {
            902, 602 -> showErrodialog(msg)
            // Asks for the invite-code setting again, applies it, then recomputes the button from
            // account, password and, when required, the invite code.
            603 -> (presenter as RetrofitPresenter).inviteCodeOp { count ->
                renderInviteCodeOp(count)
                checkAccount(showError = false) {
                    val passwordValid = checkPassword(false)
                    // Short-circuits when the invite code is not required, so a hidden invite row
                    // never blocks the button.
                    val inviteCodeValid = mInviteCodeOp < 1 || checkInviteCode(false)
                    requireView().findViewById<TextView>(R.id.bt_login).isEnabled = it && passwordValid && inviteCodeValid
                }
            }
            else -> ToastUtil.showShort(msg)
        }
    }

    /**
     * Dismisses the progress dialog and stores login_type 1, status 1 and the last phone, or an
     * empty string, in the "login" preferences. It then hands navigation to AppLockLoginUtils.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(requireView().findViewById<TextView>(R.id.bt_login))
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().lastPhone ?: "")

        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)

        // Finishes the activity one second later on the main dispatcher, but only if the fragment
        // is still attached at that moment.
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) {
                mActivity.finish()
            } else {
                return@mLaunch
            }
        }
    }

    /**
     * Shows the message and closes the host activity right away.
     */
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    /**
     * Stores status 2 and the account under "phone". It prefers the phone passed in and falls back
     * to the e-mail field's text when that is null or empty. It then opens RegisterInfoActivity
     * and closes this activity one second later, if the fragment is still attached.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", requireView().findViewById<EditText>(R.id.et_mail).text.toString())
        } else {
            SPUtils.put("login", "phone", phone)
        }
        SPUtils.put("login", "login_type", 1)
        mActivity.startActivity<RegisterInfoActivity>(
            "extraUrl" to getUrl(),
            "extraType" to true
        )
        mLaunch(mMain) {
            mDelay(1000)
            if (isAdded) {
                mActivity.finish()
            } else {
                return@mLaunch
            }
        }
    }

    override fun renderBtnEnable() {
        requireView().findViewById<TextView>(R.id.bt_login).isEnabled = true
    }

    fun isSecondLogin() = false

    /**
     * Returns false when the host is not a LoginActivity. The next method does the same.
     */
    fun isSwitch() = (mActivity as? LoginActivity)?.isSwitchAccount() ?: false

    fun isUnfreezeSuccess() = (mActivity as? LoginActivity)?.isUnfreezeSuccess() ?: false

    /**
     * Clearing the e-mail text goes through the e-mail flow, which also disables the button.
     */
    fun setSwitch() {
        requireView().findViewById<EditText>(R.id.et_mail)?.setText("")
        requireView().findViewById<ClearEditText>(R.id.et_pwd)?.setText("")
    }

    /**
     * Returns null when the host is not a LoginActivity. The value is passed both to the lock or
     * main navigation and as extraUrl.
     */
    fun getUrl() = (mActivity as? LoginActivity)?.getMUrl()

    private fun showErrodialog(msg: String) {
        (mActivity as? LoginActivity)?.showErroDialog(msg)
    }
}
