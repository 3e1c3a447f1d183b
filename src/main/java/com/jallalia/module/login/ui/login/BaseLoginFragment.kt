package com.jallalia.module.login.ui.login

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.module.login.ui.login.presenter.RetrofitContract
import com.jallalia.module.login.ui.login.presenter.RetrofitPresenter
import com.jallalia.module.login.utils.LoginCountryUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Base of the screens LoginActivity switches between. The presenter comes from the annotation, as
 * in BaseLoginActivity; the input rules below are shared by every screen. Each rule can be read as
 * a property (phoneLength) or through its getter (getPhoneLength()).
 */
@RequiresPresenter(RetrofitPresenter::class)
abstract class BaseLoginFragment : BaseMVPFragment<RetrofitPresenter>(), RetrofitContract.View {

    /**
     * Values handed over by LoginActivity once the screen is already added. They go into the
     * arguments under the keys LoginActivity uses for a new screen; a screen that shows them at
     * once overrides this.
     */
    open fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        arguments?.apply {
            phone?.let { putString("extraValue", it.trim()) }
            regionId?.let { putString("extraData", it) }
            limit?.let { putInt("extraStatus", it) }
            type?.let { putInt("extraType", it) }
        }
    }

    /** A ban reported on sign-in or get-code: the dialog of the sign-in activities (BaseLoginActivity). */
    override fun renderBanned(id: Long) = mActivity.showBannedDialog(id)

    /**
     * Phone token and access code of a one-click sign-in, handed on to the invite-code screen when
     * the server asks for an invite code (603).
     */
    var onClickToken: String = ""
    var onClickAccessCode: String = ""

    /**
     * Emits the field's Editable after each change, as in the password screens of the settings;
     * the watcher is removed when the collecting coroutine is cancelled.
     */
    fun EditText.textChangeFlow(): Flow<Editable> = callbackFlow {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                this@callbackFlow.trySend(s ?: return)
            }
        }
        addTextChangedListener(watcher)
        awaitClose { removeTextChangedListener(watcher) }
    }

    @JvmName("textChangeFlowOf")
    fun textChangeFlow(editText: EditText): Flow<Editable> = editText.textChangeFlow()

    /**
     * Opens the keyboard on the focused input, 200 ms after the screen is shown.
     */
    open fun showKeyboard() {
        KeyboardUtils.showSoftInput(mActivity)
    }

    /** 地区号, e.g. 86 */
    val areaCode: Int @JvmName("areaCode") get() = getAreaCode()
    fun getAreaCode(): Int = LoginCountryUtils.getRegion().toInt()

    /** 手机号位数 */
    val phoneLength: Int @JvmName("phoneLength") get() = getPhoneLength()
    fun getPhoneLength(): Int = LoginCountryUtils.getLimit()

    val phoneFilters: Array<InputFilter> @JvmName("phoneFilters") get() = getPhoneFilters()
    fun getPhoneFilters(): Array<InputFilter> = arrayOf(InputFilter.LengthFilter(getPhoneLength()))

    /** 账号: 6 to 20 characters */
    val accountFilters: Array<InputFilter> @JvmName("accountFilters") get() = getAccountFilters()
    fun getAccountFilters(): Array<InputFilter> = arrayOf(InputFilter.LengthFilter(20))

    /** 密码强度: 8 to 16 characters, as in the password screens of the settings */
    val passwordRegex: String @JvmName("passwordRegex") get() = getPasswordRegex()
    fun getPasswordRegex(): String = "^.{8,16}$"

    /** 邮箱 */
    val emailRegex: String @JvmName("emailRegex") get() = getEmailRegex()
    fun getEmailRegex(): String = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"

    val emailLength: Int @JvmName("emailLength") get() = getEmailLength()
    fun getEmailLength(): Int = 50

    fun getEmailFilters(): Array<InputFilter> = arrayOf(InputFilter.LengthFilter(getEmailLength()))

    /** 验证码: 6 digits */
    val verificationCodeLength: Int @JvmName("verificationCodeLength") get() = getVerificationCodeLength()
    fun getVerificationCodeLength(): Int = 6

    val verificationCodeRegex: String @JvmName("verificationCodeRegex") get() = getVerificationCodeRegex()
    fun getVerificationCodeRegex(): String = "^\\d{${getVerificationCodeLength()}}$"

    val verificationCodeFilter: Array<InputFilter> @JvmName("verificationCodeFilter") get() = getVerificationCodeFilter()
    fun getVerificationCodeFilter(): Array<InputFilter> =
        arrayOf(InputFilter.LengthFilter(getVerificationCodeLength()))

    /** 邀请码: 4 to 8 letters or digits */
    val inviteCodeRegex: String @JvmName("inviteCodeRegex") get() = getInviteCodeRegex()
    fun getInviteCodeRegex(): String = "^[0-9A-Za-z]{4,8}$"

    fun getInviteCodeFilters(): Array<InputFilter> = arrayOf(InputFilter.LengthFilter(8))
}
