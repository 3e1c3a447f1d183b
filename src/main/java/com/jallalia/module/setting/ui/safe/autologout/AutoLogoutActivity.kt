/*
 * Lets the user switch a wrong-attempt count setting on or off after proving phone ownership with
 * a verification code sent by SMS. go() starts the screen with a Boolean extra, and initUI reads
 * it into mIsTurnOn, which decides which fields are shown and required. initViewClick wires the
 * code button's listeners, the keyboard listener and the confirm button, whose click hands the
 * count and the code to the presenter. The presenter answers through renderFail, which keeps the
 * screen open, or renderSuss, which closes it.
 */
package com.jallalia.module.setting.ui.safe.autologout

import android.content.Context
import android.text.InputFilter
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.presenter.AutoLogoutContract
import com.jallalia.module.setting.presenter.AutoLogoutPresenter
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.activity_auto_logout.*
import org.jetbrains.anko.startActivity

@RequiresPresenter(AutoLogoutPresenter::class)
class AutoLogoutActivity : BaseMVPPopupActivity<AutoLogoutPresenter>(), AutoLogoutContract.View {

    companion object {
        fun go(context: Context, isTurnOn: Boolean) {
            // The Boolean travels under the "extraStatus" key; initUI reads it back through
            // getExtraStatus and casts it to Boolean.
            context.startActivity<AutoLogoutActivity>("extraStatus" to isTurnOn)
        }
    }

    /**
     * True means the count field is shown and must hold 1 to 5; false hides it, so only the code
     * is needed and 0 is sent as the count.
     */
    private var mIsTurnOn = true

    override fun getContentViewId(): Int = R.layout.activity_auto_logout

    override fun initEventAndData() {
    }

    override fun initUI() {
        mIsTurnOn = intent.getExtraStatus() as Boolean
        // The filter limits the count field to one digit from 1 to 5.
        et_count.filters = arrayOf(mOneToFiveFilter)
        //用户的手机号
        val phone = UserInfoUtils.getInstance().userInfo?.cellphone ?: ""
        // Without a stored region, the code button falls back to "86".
        val regionId = UserInfoUtils.getInstance().userInfo?.regionId ?: "86"
        verifyCodeBtn.regionId = regionId
        verifyCodeBtn.setVerifyPhone(phone)
        verifyCodeBtn.limit = phone.length

        // Replaces the 4 characters at indices 3 to 6, so "12345678901" shows as "123****8901"; a
        // number shorter than 7 characters is shown whole.
        tv_code_tip.text = getString(
            R.string.setting_verification_code_will_be_sent_to_phone,
            if (phone.length >= 7) phone.replaceRange(3..6, "****") else phone
        )


        // When turning on, the confirm button depends on both the code and the count fields; when
        // turning off, it depends only on the code.
        if (mIsTurnOn) {
            cl_count.visibility = View.VISIBLE
            tv_logout_tip.visibility = View.VISIBLE
            tv_auto_logout_title.text = getString(R.string.setting_open_unlock_error_limit)
            bt_confirm.text = getString(R.string.setting_confirm_open)
            bt_confirm.setEmptyWithEnabled(et_code, et_count)
        } else {
            cl_count.visibility = View.GONE
            tv_logout_tip.visibility = View.GONE
            tv_auto_logout_title.text = getString(R.string.setting_close_unlock_error_limit)
            bt_confirm.text = getString(R.string.setting_confirm_close)
            bt_confirm.setEmptyWithEnabled(et_code)
        }

    }

    /**
     * Holds the last keyboard state reported by cusActionBar, which runnable reads later.
     */
    private var isPop = false
    override fun initViewClick() {

        cusActionBar.setOnKeyboardListener { isPop, _ ->
            this@AutoLogoutActivity.isPop = isPop
            // Removing the pending runnable before posting it again makes rapid open and close
            // events collapse into one update, 200 ms after the last event.
            cusActionBar.removeCallbacks(runnable)
            cusActionBar.postDelayed(runnable, 200)
        }


        verifyCodeBtn.setOnClickListener { verifyCodeBtn.requestPhoneCode(14) }
        //验证码获取的错误监听
        verifyCodeBtn.setObtainErroListener { _, errorMsg ->
            if (errorMsg.isNotEmpty()) {
                val value = errorMsg.replace("\n", "")
                // The error dialog is built once and then reused; later errors only change its
                // title, with newlines stripped.
                if (null == mErrorDialog) {
                    mErrorDialog = ConfirmDialog().setTitle(value).setConfirm(getString(R.string.setting_confrim)).setOutCancel(false) as ConfirmDialog
                } else {
                    mErrorDialog?.setTitle(value)
                }
                mErrorDialog?.show(this)
            }
        }
        verifyCodeBtn.setCodeErrorListener { errorMsg -> ToastUtil.showShort(errorMsg) }
        verifyCodeBtn.setBannedErrorListener { dialog, errorMsg ->
            if (null == dialog) {
                // Shows its own dialog only when the listener receives no dialog.
                ConfirmDialog().setTitle(errorMsg).setConfirm(getString(R.string.setting_confrim)).show(mActivity)
            }
        }
        // Once the code has been sent, focus moves to the code field and the soft keyboard opens.
        verifyCodeBtn.setCodeSussListener {
            //获取成功
            et_code.isFocusable = true
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }
        bt_confirm.setOnDebouncedClickListener {
            val parseIntOrNull = et_count.text.toString().toIntOrNull()
            if (mIsTurnOn) {
                // Turning on rejects a missing or out-of-range count with a toast and sends
                // nothing.
                if (parseIntOrNull == null || parseIntOrNull < 1 || parseIntOrNull > 5) {
                    ToastUtil.showShort(getString(R.string.setting_unlock_error_limit_support))
                    return@setOnDebouncedClickListener
                }
            }
            // When turning off, the count field is hidden and left unchecked, so a count that
            // fails to parse is sent as 0.
            presenter.updateAutoLogoutCount(parseIntOrNull ?: 0, et_code.text.toString())
        }
    }


    /**
     * Runs on each edit. If the field already has text, any insert is dropped, so the field holds
     * one character. Otherwise the new text is kept only if it is a whole number with no leading
     * zero and lies within 1..5. For example, "3" typed into an empty field is kept, "7" or "0"
     * becomes "", and a second digit after "3" is dropped. A deletion passes, because its empty
     * source is returned as "".
     */
    private val mOneToFiveFilter = InputFilter { source, _, _, dest, _, _ ->
        var src = source

        if (dest != null && dest.isNotEmpty()) {
            return@InputFilter ""
        }

        if (src != null && !src.isBlank() && RegexUtils.isMatch("^[1-9]\\d*$", source)) {
            val newInt = source.toString().toIntOrNull()
            if (newInt == null || newInt !in 1..5) {
                src = ""
            }
        } else {
            src = ""
        }
        return@InputFilter src
    }
    private var mErrorDialog: ConfirmDialog? = null

    /**
     * On failure the screen stays open: the progress dialog is dismissed and the message is shown.
     */
    override fun renderFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

    override fun renderSuss() {
        finish()
        ProgressDialog.getInstance().dismiss()
    }

    /**
     * Hides the action bar and the title while the keyboard is up, and shows them again once it
     * closes.
     */
    private val runnable = Runnable {
        if (isPop) {
            cusActionBar.gone()
            tv_auto_logout_title.gone()
        } else {
            cusActionBar.visible()
            tv_auto_logout_title.visible()
        }
    }

}
