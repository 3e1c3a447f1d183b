/*
 * Runs one screen, on one layout, for several account flows picked by the mode in the extraType
 * extra: changing, setting, resetting or recovering the login password, freezing, unfreezing or
 * cancelling the account, and setting, modifying or resetting the kouling. initUI reads the mode,
 * phone and region and sets up verifyCodeBtn. initEventAndData shows only the rows that mode
 * needs. initViewClick wires the SMS-code button, the confirm button that sends each mode to its
 * presenter call, and the visibility toggles. ForgetPwdPresenter answers through the
 * PwdContract.View render callbacks, which dismiss the shared ProgressDialog, show result dialogs
 * and navigate; mType, set first by initUI, steers almost every one of these steps.
 */
package com.jallalia.module.setting.ui.pwd


import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.extend.getMMain
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.utlis.RegionLimitUtils
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.http.SafeApi
import com.jallalia.module.setting.presenter.ForgetPwdPresenter
import com.jallalia.module.setting.presenter.PwdContract
import com.jallalia.module.setting.ui.CountryListActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.ui.appeal.AppealActivity
import com.jallalia.module.setting.ui.appeal.SubAppealActivity
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_pwd.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * RequiresPresenter ties ForgetPwdPresenter to the presenter property used by the confirm and
 * banned paths; Route registers the ARouter path that opens this screen.
 */
@RequiresPresenter(ForgetPwdPresenter::class)
@Route(path = "/setting/modify_pwd")
class PwdActivity : BaseMVPPopupActivity<ForgetPwdPresenter>(), PwdContract.View {

    /**
     * Mode from the extraType extra: one of the TYPE_*, FREEZE, UNFREEZE and CANCELLATION
     * constants, or TYPE_SET_FIRST plus 5, 6 or 7 (that is 8, 9 or 10) for the kouling modes. It
     * stays 0 until initUI runs, and 0 matches no branch in initEventAndData.
     */
    private var mType = 0
    /**
     * Time in milliseconds of the last accepted confirm tap; the confirm handler drops any tap
     * within 800 ms of it, on top of the debounced listener.
     */
    private var filterQuicklyClick :Long = 0
    /**
     * Latest keyboard-shown state, written by the keyboard listener and read by runnable when it
     * runs 200 ms later.
     */
    var isPop = false
    /**
     * One dialog reused for every obtain-error message: built on the first error and only retitled
     * after that.
     */
    var mErroDialog: ConfirmDialog? = null
    /**
     * Phone passed to go(); initUI uses it when no logged-in cellphone exists, and
     * initEventAndData lets a non-empty value override the phone field.
     */
    private var mPhone: String? = null
    /**
     * Region passed to go(); used only when the logged-in user has no regionId, before falling
     * back to "86".
     */
    private var mRegion: String? = null
    /**
     * Countdown subscription started by renderCancelSuccess; onDestroy disposes it so it cannot
     * log out and navigate after the screen is gone.
     */
    private var cancellationDisposable: Disposable? = null

    companion object {
        /**
         * Puts the mode, phone and region under the extraType, extraValue and extraData keys;
         * initUI reads the three back as mType, mPhone and mRegion. Phone and region default to
         * null, and initUI then falls back to the user info.
         */
        fun go(context: Context, type: Int, mPhone: String? = null, mRegion: String? = null) {
            context.startActivity<PwdActivity>("extraType" to type, "extraValue" to mPhone, "extraData" to mRegion)
        }

        const val TYPE_LOGOUT = 1//修改
        const val TYPE_SET = 2//已设置密码的修改
        const val TYPE_SET_FIRST = 3//设置
        const val TYPE_FORGET = 4//忘记
        const val FREEZE = 5  //冻结
        const val UNFREEZE = 6  //解冻
        const val CANCELLATION = 7  //注销
        /**
         * UNFREEZE_SUCCESS and FREEZE_ACCOUT_RELOGIN are passed as the status argument of
         * AroUtils.goLoginActivity after an unfreeze or freeze logs the user out.
         */
        const val UNFREEZE_SUCCESS = 6666
        const val FREEZE_ACCOUT_RELOGIN = 7777
        /**
         * Class name given to Class.forName so AppManager can finish every activity except the
         * login one, with no compile-time reference from this module to the login module.
         */
        const val LoginActivity = "com.jallalia.module.login.ui.login.LoginActivity"
    }

    /**
     * The four input types come in visible and hidden pairs: text types for login passwords and
     * number types for kouling modes. inputType() compares the new-password field's current type
     * with the visible one of the pair to decide which way to toggle.
     */
    private val INPUTTYPE_NORMAL_VISIBLE = (InputType.TYPE_CLASS_TEXT
            or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
    private val INPUTTYPE_NORMAL_PASSWORD = (InputType.TYPE_CLASS_TEXT
            or InputType.TYPE_TEXT_VARIATION_PASSWORD)
    private val INPUTTYPE_SECRET_VISIBLE = InputType.TYPE_CLASS_NUMBER
    /**
     * The number class and password variation bits do not overlap, so + gives the same value as or
     * would.
     */
    private val INPUTTYPE_SECRET_PASSWORD = InputType.TYPE_CLASS_NUMBER +
            InputType.TYPE_NUMBER_VARIATION_PASSWORD
    /**
     * Maximum kouling length, applied as a LengthFilter to every kouling field in modes 8, 9 and
     * 10.
     */
    private val SECRET_INPUT_MAXLENGTH = 20
    private val SECRET_INPUT_MINLENGTH = 3

    override fun getContentViewId() = R.layout.activity_pwd

    /**
     * The mode uses a hard cast, so a missing or non-Int extraType throws here; phone and region
     * use safe casts and become null if they are missing.
     */
    override fun initUI() {
        mType = intent.getExtraType() as Int
        mPhone = intent.getExtraValue() as? String
        mRegion = intent.getExtraData() as? String

        // The logged-in user's cellphone wins, then the extra phone, then an empty string. The
        // region works the same way with "86" last, so a logged-out launch with no region extra
        // uses "86".
        val cellphone = UserInfoUtils.getInstance().userInfo?.cellphone ?: mPhone ?: ""
        val regionId = UserInfoUtils.getInstance().userInfo?.regionId ?: mRegion ?: "86"

        verifyCodeBtn.run {
            this.regionId = regionId
            // The code button's phone length limit is the length of the known number, for example
            // 11 for an 11-digit cellphone and 0 when no number is known.
            this.setLimit(cellphone.length)
        }

        // The phone field's maximum length comes from RegionLimitUtils for the chosen region.
        // setVerifyPhone then hands that field to the code button.
        et_phone?.filters = arrayOf<InputFilter>(LengthFilter(RegionLimitUtils.diaCodeLengthLimit(regionId)))
        verifyCodeBtn.setVerifyPhone(et_phone)
    }

    /**
     * Only the forgot-password flow reports itself for Umeng statistics.
     */
    override fun isUmengStatistics() = mType == TYPE_FORGET

    override fun initEventAndData() {

        // Hides the optional rows and locks the phone field first, so each branch below only turns
        // on what its own mode needs. Each branch passes setEmptyWithEnabled the fields its mode
        // submits.
        clt_phone.setVisibility(View.GONE)
        clt_code.setVisibility(View.GONE)
        clt_old_pwd.setVisibility(View.GONE)
        et_phone.setEnabled(false)
        tv_ped_hint.setVisibility(View.INVISIBLE)
        iv_pwd1.setVisibility(View.GONE)
        iv_pwd2.setVisibility(View.GONE)

        when (mType) {
            // Changing the password by SMS code: shows the code row and a hint with the region and
            // number the SMS goes to, using "86" and an empty number when user info is absent.
            TYPE_LOGOUT -> {
                bt_confirm.setEmptyWithEnabled(et_code, et_new_pwd, et_confirm_pwd)
                clt_code.setVisibility(View.VISIBLE)
                iv_pwd2.setVisibility(View.VISIBLE)
                tv_ped_hint.visible()
                tv_pwd_title.setText(getString(R.string.setting_set_login_pwd))
                tv_ped_hint.setText(getString(R.string.setting_sms_will_send, "${UserInfoUtils.getInstance().userInfo?.regionId
                        ?: "86"}", "${UserInfoUtils.getInstance().userInfo?.cellphone
                        ?: ""}"))
            }
            // Changing a set password: the old-password row replaces the code row, and iv_pwd1
            // gives a show/hide toggle.
            TYPE_SET -> {
                bt_confirm.setEmptyWithEnabled(et_old_pwd, et_new_pwd, et_confirm_pwd)
                tv_pwd_title.setText(getString(R.string.setting_modify_login_pwd))
                clt_old_pwd.setVisibility(View.VISIBLE)
                iv_pwd1.setVisibility(View.VISIBLE)
                tv_new_pwd.setText(getString(R.string.setting_new_pwd))
                et_new_pwd.setHint(getString(R.string.setting_plz_input_new_pwd))
                et_confirm_pwd.setHint(getString(R.string.setting_plz_input_new_pwd_again))
            }
            // First-time setting: same rows as TYPE_LOGOUT with a different title; fl_phone
            // ignores taps in this mode.
            TYPE_SET_FIRST -> {
                bt_confirm.setEmptyWithEnabled(et_code, et_new_pwd, et_confirm_pwd)
                clt_code.setVisibility(View.VISIBLE)
                iv_pwd2.setVisibility(View.VISIBLE)
                tv_ped_hint.visible()
                tv_pwd_title.setText(getString(R.string.setting_plz_set_login_pwd))
                tv_ped_hint.setText(getString(R.string.setting_sms_will_send, "${UserInfoUtils.getInstance().userInfo?.regionId
                        ?: "86"}", "${UserInfoUtils.getInstance().userInfo?.cellphone
                        ?: ""}"))
            }
            // Forgot password: the phone field becomes editable only when no user is logged in, so
            // a logged-out user can enter the number that gets the code.
            TYPE_FORGET -> {
                bt_confirm.setEmptyWithEnabled(et_code, et_new_pwd, et_confirm_pwd)
                clt_code.setVisibility(View.VISIBLE)
                iv_pwd1.visible()
                iv_pwd2.visible()
                tv_ped_hint.visible()
                tv_pwd_title.setText(getString(R.string.setting_reset_login_pwd))
                tv_new_pwd.setText(getString(R.string.setting_new_pwd))
                et_new_pwd.setHint(getString(R.string.setting_plz_input_new_pwd))
                et_confirm_pwd.setHint(getString(R.string.setting_plz_input_new_pwd_again))
                bt_confirm.setText(getString(R.string.setting_confirm_reset))
                tv_ped_hint.setText(getString(R.string.setting_sms_will_send, "${UserInfoUtils.getInstance().userInfo?.regionId
                        ?: "86"}", "${UserInfoUtils.getInstance().userInfo?.cellphone
                        ?: ""}"))

                if (!UserInfoUtils.getInstance().isLogin()) {
                    et_phone.setEnabled(true)
                }
            }
            // Freeze: only phone and code are shown. A logged-in user's own number is filled in
            // and locked; otherwise the number saved under "login"/"phone" is prefilled and stays
            // editable.
            FREEZE -> {
                bt_confirm.setEmptyWithEnabled(et_phone, et_code)
                tv_pwd_title.setText(getString(R.string.freeze_account))
                clt_phone.visible()
                clt_code.visible()

                clt_login_pwd.gone()
                clt_old_pwd.gone()
                clt_comfirm_pwd.gone()
                tv_pwd_format.gone()
                et_phone.setEnabled(true)

                if (UserInfoUtils.getInstance().isLogin()) {
                    et_phone.setText(UserInfoUtils.getInstance().userInfo?.cellphone ?: "")
                    et_phone.setSelection(UserInfoUtils.getInstance().userInfo?.cellphone?.length ?: 0)
                    et_phone.setEnabled(false)

                } else {
                    val phoneSp = SPUtils.get("login", "phone", "") as String
                    if (!TextUtils.isEmpty(phoneSp)) {
                        et_phone.setText(phoneSp)
                        et_phone.setSelection(phoneSp.length)
                    }
                }
                bt_confirm.setText(getString(R.string.setting_confirm_freeze))
            }
            // Unfreeze: phone, code, new password and confirmation are all needed; the number
            // saved under "login"/"frozen_phone" is prefilled when present.
            UNFREEZE -> {
                bt_confirm.setEmptyWithEnabled(et_phone, et_code, et_new_pwd, et_confirm_pwd)
                tv_pwd_title.setText(getString(R.string.unfreeze_account))
                clt_phone.visible()
                clt_code.visible()
                clt_login_pwd.visible()
                clt_old_pwd.gone()
                clt_comfirm_pwd.visible()
                iv_pwd2.visible()
                et_phone.setEnabled(true)
                tv_new_pwd.setText(getString(R.string.setting_new_pwd))
                et_new_pwd.setHint(getString(R.string.setting_plz_input_new_pwd))
                et_confirm_pwd.setHint(getString(R.string.setting_plz_input_new_pwd_again))
                bt_confirm.setText(getString(R.string.setting_confirm_unfreeze))

                val phoneSp = SPUtils.get("login", "frozen_phone", "") as String
                if (!TextUtils.isEmpty(phoneSp)) {
                    et_phone.setText(phoneSp)
                    et_phone.setSelection(phoneSp.length)
                }
            }
            // Cancellation: phone and code only. The phone field stays disabled from the reset
            // above and is filled by the step after this when.
            CANCELLATION -> {
                bt_confirm.setEmptyWithEnabled(et_phone, et_code)
                tv_pwd_title.setText(getString(R.string.setting_request_cancel_account))
                clt_phone.setVisibility(View.VISIBLE)
                clt_code.setVisibility(View.VISIBLE)
                clt_login_pwd.gone()
                clt_old_pwd.gone()
                clt_comfirm_pwd.gone()
                tv_pwd_format.gone()
            }
            // Mode 8, setting the kouling: no code or old value, and both fields take hidden
            // digits up to SECRET_INPUT_MAXLENGTH.
            TYPE_SET_FIRST + 5 -> {
                bt_confirm.setEmptyWithEnabled(et_new_pwd, et_confirm_pwd)
                tv_ped_hint.visible()
                tv_pwd_title.setText(getString(R.string.setting_set_private_kouling))
                tv_ped_hint.setText(getString(R.string.setting_kouling_format))
                tv_new_pwd.setText(getString(R.string.setting_set_kouling))
                et_new_pwd.setHint(getString(R.string.setting_input_kouling))
                tv_confirm_pwd.setText(getString(R.string.setting_confirm_kouling))
                et_confirm_pwd.setHint(getString(R.string.setting_confirm_kouling_again))
                iv_pwd2.visible()

                et_new_pwd.filters = arrayOf<InputFilter>(LengthFilter(SECRET_INPUT_MAXLENGTH))
                et_confirm_pwd.filters = arrayOf<InputFilter>(LengthFilter(SECRET_INPUT_MAXLENGTH))
                et_new_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                et_confirm_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                tv_pwd_format.gone()
            }
            // Mode 9, modifying the kouling: the old value is also asked for. The forgot link
            // calls goModifyPassword with 10, which equals TYPE_SET_FIRST + 7 in this class's
            // modes, and then closes this screen.
            TYPE_SET_FIRST + 6 -> {
                bt_confirm.setEmptyWithEnabled(et_old_pwd, et_new_pwd, et_confirm_pwd)
                tv_pwd_title.setText(getString(R.string.setting_modify_kouling))
                clt_old_pwd.visible()
                iv_pwd1.visible()
                tv_old_pwd.setText(getString(R.string.setting_origin_kouling))
                et_old_pwd.setHint(getString(R.string.setting_put_origin_kouling))
                tv_new_pwd.setText(getString(R.string.setting_new_kouling))
                et_new_pwd.setHint(getString(R.string.setting_input_new_kouling))
                tv_confirm_pwd.setText(getString(R.string.setting_confirm_kouling))
                et_confirm_pwd.setHint(getString(R.string.setting_confirm_kouling_again))

                et_old_pwd.filters = arrayOf<InputFilter>(LengthFilter(SECRET_INPUT_MAXLENGTH))
                et_new_pwd.filters = arrayOf<InputFilter>(LengthFilter(SECRET_INPUT_MAXLENGTH))
                et_confirm_pwd.filters = arrayOf<InputFilter>(LengthFilter(SECRET_INPUT_MAXLENGTH))
                et_old_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                et_new_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                et_confirm_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                fl_bottom.visible()
                tv_pwd_format.visible()
                tv_pwd_format.setText(getString(R.string.setting_kouling_format_modify))
                tv_forgot.setOnClickListener {
                    AroUtils.goModifyPassword(this, 10)
                    this.finish()
                }
            }
            // Mode 10, resetting the kouling: an SMS code replaces the old value, with the same
            // hidden digit fields as mode 8.
            TYPE_SET_FIRST + 7 -> {
                bt_confirm.setEmptyWithEnabled(et_code, et_new_pwd, et_confirm_pwd)
                tv_pwd_title.setText(getString(R.string.setting_reset_kouling))
                tv_ped_hint.visible()
                tv_ped_hint.setText(getString(R.string.setting_sms_will_send, "${UserInfoUtils.getInstance().userInfo?.regionId
                        ?: "86"}", "${UserInfoUtils.getInstance().userInfo?.cellphone
                        ?: ""}"))
                clt_code.visible()
                tv_new_pwd.setText(getString(R.string.setting_new_kouling))
                et_new_pwd.setHint(getString(R.string.setting_input_new_kouling))
                tv_confirm_pwd.setText(getString(R.string.setting_confirm_kouling))
                et_confirm_pwd.setHint(getString(R.string.setting_confirm_kouling_again))
                iv_pwd2.visible()
                et_new_pwd.filters = arrayOf<InputFilter>(LengthFilter(SECRET_INPUT_MAXLENGTH))
                et_confirm_pwd.filters = arrayOf<InputFilter>(LengthFilter(SECRET_INPUT_MAXLENGTH))
                et_new_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                et_confirm_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                tv_pwd_format.visible()
                tv_pwd_format.setText(getString(R.string.setting_kouling_format_reset))
            }
        }

        // Every mode but freeze and unfreeze shows the logged-in cellphone, and a null cellphone
        // leaves the field empty. A non-empty extra phone then overrides both this and the freeze
        // prefill, with the cursor placed at its end.
        if(mType != FREEZE && mType != UNFREEZE){
            et_phone.setText(UserInfoUtils.getInstance().userInfo?.cellphone)
        }
        if (!TextUtils.isEmpty(mPhone)) {
            et_phone.setText(mPhone)
            et_phone.setSelection(mPhone?.length ?: 0)
        }
    }

    override fun initViewClick() {
        // Each keyboard change records the state and reschedules runnable; removing the pending
        // callback first means only the last change within 200 ms gets applied.
        cusActionBar.setOnKeyboardListener { isShown, keyboardHeightInPx ->
            this.isPop = isShown
            cusActionBar.removeCallbacks(runnable)
            cusActionBar.postDelayed(runnable, 200)
        }

        verifyCodeBtn.setOnClickListener {
            // The button is given the field's current text just before the request. Each mode maps
            // to its own request number, and the modes not listed (1, 2, 3, 8 and 9) send 2.
            verifyCodeBtn.setPhone(et_phone.text.toString())
            verifyCodeBtn.requestPhoneCode(
                    when (mType) {
                        TYPE_FORGET -> 1
                        FREEZE -> 3
                        UNFREEZE -> 4
                        CANCELLATION -> 8
                        TYPE_SET_FIRST + 7 -> 10
                        else -> 2
                    }
            )
        }

        // The integer argument is ignored. An empty message shows nothing; otherwise newlines are
        // stripped and the one shared dialog is retitled and shown, so repeated errors do not pile
        // up dialogs.
        verifyCodeBtn?.setObtainErroListener { s: Int, c: String ->
            if (c.length > 0) {
                val content = c.replace("\n", "")
                if (mErroDialog == null) {
                    mErroDialog = ConfirmDialog()
                            .setTitle(content)
                            .setConfirm(getString(R.string.setting_confrim))
                            .setOutCancel(false) as ConfirmDialog
                } else {
                    mErroDialog?.setTitle(content)
                }
                mErroDialog?.show(this)
            }
        }

        // VerifyCodeBtn2 reports code errors as a plain message ("" clears a format error), so the
        // dialog shows only a non-empty one.
        verifyCodeBtn.setCodeErrorListener { error: String ->
            error.takeIf { it.isNotEmpty() }?.let { message ->
                ConfirmDialog()
                        .setTitle(message)
                        .setConfirm(getString(R.string.setting_confrim))
                        .setOutCancel(false)
                        .show(this@PwdActivity)
            }
        }

        // A null code shows a plain dialog with the message; a banned id opens renderBanned
        // instead.
        verifyCodeBtn.setBannedErrorListener{code:Long?,message:String->
            code.let {
                if (it == null) {
                    ConfirmDialog()
                            .setTitle(message)
                            .setConfirm(getString(R.string.setting_confrim))
                            .show(getMActivity())
                } else {
                    renderBanned(it)
                }
            }
        }

        // Once a code is sent, focus moves to the code field and the soft keyboard opens there.
        verifyCodeBtn.setCodeSussListener {
            et_code.isFocusable = true
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }
        bt_confirm.setOnDebouncedClickListener {
            // Taps within 800 ms of the last accepted one return at once; the Umeng reset event
            // fires only in the forgot flow.
            if (System.currentTimeMillis() - filterQuicklyClick < 800) {
                return@setOnDebouncedClickListener
            }
            filterQuicklyClick = System.currentTimeMillis()
            if (mType == TYPE_FORGET) {
                UMengUtils.onEventForgetPwdReset()
            }

            // Kouling modes each have their own presenter call: 8 sends new and confirm, 10 adds
            // phone, region and code, and 9 adds the trimmed old value.
            if (mType == TYPE_SET_FIRST + 5) {
                presenter.setKouling(et_new_pwd.text.toString(), et_confirm_pwd.text.toString())

            } else if (mType == TYPE_SET_FIRST + 7) {
                presenter.resetKouling(et_new_pwd.text.toString(), et_confirm_pwd.text.toString(),
                        et_phone.text.toString(), verifyCodeBtn.regionId, et_code.text.toString())

            } else if (mType == TYPE_SET_FIRST + 6) {
                presenter.updateKouling(et_new_pwd.text.toString(), et_confirm_pwd.text.toString(), et_old_pwd.text.toString().trim())

            } else {
                // All password, freeze, unfreeze and cancel modes share subSetPwd with mType and
                // every field; rows hidden for the mode send whatever they hold, usually empty.
                // Only the old password is trimmed.
                presenter.subSetPwd(mType, et_phone.text.toString(), et_code.text.toString(), et_old_pwd.text.toString().trim(),
                        et_new_pwd.text.toString(), et_confirm_pwd.text.toString(), verifyCodeBtn.regionId)
            }
        }

        // Opens the country list for a result, which onActivityResult applies; first-time setting
        // keeps the region fixed.
        fl_phone.setOnClickListener {
            if (mType == TYPE_SET_FIRST) {
                return@setOnClickListener
            }
            CountryListActivity.goResult(getMActivity())
        }

        iv_pwd1.setOnClickListener { inputType() }
        iv_pwd2.setOnClickListener { inputType() }
    }

    /**
     * Toggles all three fields together, based only on the new-password field's current type. In
     * mode 8 that field starts as the hidden number type, so the first tap shows all three and
     * sets the visible icon on both toggles.
     */
    fun inputType() {
        val type = et_new_pwd.getInputType()
        if (mType == TYPE_SET_FIRST + 5 || mType == TYPE_SET_FIRST + 6 || mType == TYPE_SET_FIRST + 7) {//口令
            if (type == INPUTTYPE_SECRET_VISIBLE) {
                et_old_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                et_new_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                et_confirm_pwd.setInputType(INPUTTYPE_SECRET_PASSWORD)
                iv_pwd1.setImageResource(R.drawable.setting_pwd_invisble)
                iv_pwd2.setImageResource(R.drawable.setting_pwd_invisble)
            } else {
                et_old_pwd.setInputType(INPUTTYPE_SECRET_VISIBLE)
                et_new_pwd.setInputType(INPUTTYPE_SECRET_VISIBLE)
                et_confirm_pwd.setInputType(INPUTTYPE_SECRET_VISIBLE)
                iv_pwd1.setImageResource(R.drawable.setting_pwd_visible)
                iv_pwd2.setImageResource(R.drawable.setting_pwd_visible)
            }
        } else {
            // In login-password modes, any type other than the exact visible text type counts as
            // hidden, so the first tap always reveals.
            if (type == INPUTTYPE_NORMAL_VISIBLE) {
                et_old_pwd.setInputType(INPUTTYPE_NORMAL_PASSWORD)
                et_new_pwd.setInputType(INPUTTYPE_NORMAL_PASSWORD)
                et_confirm_pwd.setInputType(INPUTTYPE_NORMAL_PASSWORD)
                iv_pwd1.setImageResource(R.drawable.setting_pwd_invisble)
                iv_pwd2.setImageResource(R.drawable.setting_pwd_invisble)
            } else {
                et_old_pwd.setInputType(INPUTTYPE_NORMAL_VISIBLE)
                et_new_pwd.setInputType(INPUTTYPE_NORMAL_VISIBLE)
                et_confirm_pwd.setInputType(INPUTTYPE_NORMAL_VISIBLE)
                iv_pwd1.setImageResource(R.drawable.setting_pwd_visible)
                iv_pwd2.setImageResource(R.drawable.setting_pwd_visible)
            }
        }
        // Changing the input type resets the cursor, so it is put back at the end of the
        // new-password text.
        et_new_pwd.setSelection(et_new_pwd.text.toString().length)
    }

    /**
     * The success dialog hides its confirm button and cannot be dismissed from outside, so the
     * countdown is the only way on.
     */
    override fun renderCancelSuccess() {
        NiceDialog()
                .setLayoutId(R.layout.m_dialog_confirm)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        holder.setText(R.id.tv_content, getString(R.string.setting_cancel_wait_verify))
                        holder.setVisibility(R.id.iv_x, View.GONE)
                        holder.setVisibility(R.id.tv_content, View.VISIBLE)
                        holder.setText(R.id.tv_title, getString(R.string.setting_cancel_success))
                        holder.setVisibility(R.id.line, View.GONE)
                        holder.setVisibility(R.id.tv_confirm, View.INVISIBLE)

                        // Counts down three seconds, then logs out and returns to the login page
                        cancellationDisposable = Observable.intervalRange(1L, 3L, 1L, 1L, TimeUnit.SECONDS)
                                .compose(RxUtils.compose())
                                .subscribe {
                                    holder.setText(R.id.tv_content, getString(R.string.setting_cancel_wait_verify_with, 3 - it))
                                    if (3 - it <= 0) {
                                        UserInfoUtils.getInstance().outLogin()
                                        AroUtils.goLoginActivity()
                                        AppManager.getInstance().finishOthersActivitys(Class.forName(LoginActivity))
                                    }
                                }
                    }

                }).setOutCancel(false)
                .show(this)
    }

    override fun freezeSuccess(phone: String) {
        // Hides the keyboard and the progress dialog before any dialog or navigation.
        KeyboardUtils.hideSoftInput(getMActivity())
        ProgressDialog.getInstance().dismiss()

        if (UserInfoUtils.getInstance().isLogin()) {
            // Freezing the number of the logged-in account logs it out and opens login with the
            // relogin status; freezing another number keeps the session.
            if (UserInfoUtils.getInstance().userInfo?.cellphone == phone) {
                UserInfoUtils.getInstance().outLogin()
                AroUtils.goLoginActivity(status = FREEZE_ACCOUT_RELOGIN)
            }

            getMMain().mLaunch {
                // Freeze info is read under "cus_freeze_info", keyed by the user id or "0" with no
                // id. An empty value shows no dialog.
                val freezeInfo = SPUtils.get("cus_freeze_info", "${UserInfoUtils.getInstance().userInfo?.id ?: 0}", "")
                if (TextUtils.isEmpty(freezeInfo)) {
                    return@mLaunch
                }
                // The stored JSON's data object provides appointed_integration_expired_at, which
                // is put in front of the after-unfreeze text with no check on the code.
                var json = JSONObject(freezeInfo as String)
                var data = json.optJSONObject("data")
                var date = data.optString("appointed_integration_expired_at")
                NiceDialog()
                        .setLayoutId(R.layout.m_dialog_confirm)
                        .setConvertListener(object : ViewConvertListener() {
                            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                                holder.setText(R.id.tv_content, date + getString(R.string.account_freeze_after_unfreeze))
                                holder.setVisibility(R.id.iv_x, View.GONE)
                                holder.setVisibility(R.id.tv_content, View.VISIBLE)
                                holder.setText(R.id.tv_title, getString(R.string.account_freezed))
                                holder.setVisibility(R.id.line, View.GONE)
                                holder.setVisibility(R.id.tv_cancel, View.GONE)
                                holder.setVisibility(R.id.tv_confirm, View.VISIBLE)
                                holder.setText(R.id.tv_confirm, getString(R.string.setting_ok))
                                holder.setOnClickListener(R.id.tv_content) {}
                            }

                        }).setOutCancel(false)
                        .show(this@PwdActivity)
            }

        } else {
            // Logged out: every activity except login is finished first, then the info stored
            // under key "0" is checked.
            AppManager.getInstance().finishOthersActivitys(Class.forName(LoginActivity))
            getMMain().mLaunch {
                val freezeInfo = SPUtils.get("cus_freeze_info", "0", "")
                if (TextUtils.isEmpty(freezeInfo)) {
                    return@mLaunch
                }
                var json = JSONObject(freezeInfo as String)
                var data = json.optJSONObject("data")
                var code = data.optInt("code", 0)
                var date = data.optString("appointed_integration_expired_at")

                // Here the dialog appears only when the stored code is 14270 and the date is
                // non-empty, unlike the logged-in path.
                if (code == 14270 && date.isNotEmpty()) {
                    NiceDialog()
                            .setLayoutId(R.layout.m_dialog_confirm)
                            .setConvertListener(object : ViewConvertListener() {
                                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                                    holder.setText(R.id.tv_content, getString(R.string.account_freeze_content, date))
                                    holder.setVisibility(R.id.iv_x, View.GONE)
                                    holder.setVisibility(R.id.tv_content, View.VISIBLE)
                                    holder.setText(R.id.tv_title, getString(R.string.account_freezed))
                                    holder.setVisibility(R.id.line, View.GONE)
                                    holder.setVisibility(R.id.tv_cancel, View.GONE)
                                    holder.setVisibility(R.id.tv_confirm, View.VISIBLE)
                                    holder.setText(R.id.tv_confirm, getString(R.string.setting_ok))
                                    holder.setOnClickListener(R.id.tv_content) {}
                                }

                            }).setOutCancel(false)
                            .show(this@PwdActivity)
                }
            }
        }
    }

    /**
     * Hides progress, then shows the unfrozen dialog, which decides on logging out or finishing.
     */
    override fun unfreezeSuccess(phone: String) {
        ProgressDialog.getInstance().dismiss()
        renderUnfreezeDialog(phone)
    }

    /**
     * Disposes the cancel countdown after the base teardown, so it cannot fire logout and
     * navigation later.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancellationDisposable?.dispose()
    }

    /**
     * The cancel-side button, labelled confirm, only closes the dialog; the confirm-side button,
     * labelled with the appeal-list title, opens AccountBannedDetailActivity for the id with true.
     */
    override fun renderBanned(id: Long) {
        val title: String = getString(R.string.base_login_account_banned)
        val content: String = getString(R.string.base_account_all_banned_login)
        val left: String = getString(R.string.setting_confrim)
        val confirm: String = getString(R.string.bar_title_appeal_list)
        ProgressDialog.getInstance().dismiss()
        ConfirmCancelDialog()
                .setTitle(title)
                .setContent(content)
                .setCancel(left)
                .setConfirm(confirm)
                .setConfirmListener {
                    AccountBannedDetailActivity.go(getMActivity(), id, true)
                }
                .show(getMActivity())
    }

    /**
     * A kouling failure hides the progress dialog and shows the message as a short toast.
     */
    override fun renderKoulingFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

    /**
     * Mode 8 returns RESULT_OK with an empty intent before finishing, so its caller can tell a
     * kouling was set; modes 9 and 10 just finish after the dialog.
     */
    override fun renderKoulingSuccess() {
        ProgressDialog.getInstance().dismiss()
        if (mType == TYPE_SET_FIRST + 5) {
            ConfirmDialog()
                    .setTitle(getString(R.string.setting_kouling_set_success))
                    .setConfirm(getString(R.string.setting_back))
                    .setConfirmListener {
                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    .setOutCancel(false)
                    .show(this)
        } else {
            ConfirmDialog()
                    .setTitle(getString(R.string.setting_kouling_modify_success))
                    .setConfirm(getString(R.string.setting_back))
                    .setConfirmListener { finish() }
                    .setOutCancel(false)
                    .show(this)
        }

    }

    /**
     * A password failure hides the progress dialog and shows the message as a short toast.
     */
    override fun renderPwdFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

    /**
     * Every success toasts first. Freeze, unfreeze, cancel and kouling modes do nothing more here,
     * and the branches below cover only the four login-password modes.
     */
    override fun renderPwdSuss() {
        ProgressDialog.getInstance().dismiss()

        // Uses the lib ToastUtil by its full name, unlike the imported
        // com.jallalia.utlis.ToastUtil used elsewhere in this class.
        com.jallalia.lib.utlis.ToastUtil.showShort(getString(R.string.screen_pwd_set_success))

        // After an SMS-code change the account is marked as having a password and the server
        // logout runs; the screen itself stays open.
        if (mType == TYPE_LOGOUT) {
            UserInfoUtils.getInstance().setPwd()
            onLogout(1)
        } else if (mType == TYPE_FORGET) {
            // Logged in, a forgot-password reset just confirms and closes; logged out, resetLogin
            // hands the number back.
            if (UserInfoUtils.getInstance().isLogin()) {
                ConfirmDialog()
                        .setTitle(getString(R.string.setting_pwd_reset_success))
                        .setContent(getString(R.string.setting_use_new_pwd_login))
                        .setConfirm(getString(R.string.setting_confrim))
                        .setConfirmListener { finish() }
                        .setOutCancel(false)
                        .show(getMActivity())
            } else {
                resetLogin()
            }

        } else if (mType == TYPE_SET_FIRST) {
            UserInfoUtils.getInstance().setPwd()
            finish()
        } else if (mType == TYPE_SET) {
            finish()
        }
    }

    /**
     * On confirm, a logged-in session gets the server logout. Otherwise the entered phone is
     * returned as the extra value with RESULT_OK and the screen finishes.
     */
    private fun resetLogin() {
        ConfirmDialog()
                .setTitle(getString(R.string.setting_pwd_reset_plz_relogin))
                .setConfirm(getString(R.string.setting_ok))
                .setConfirmListener {
                    if (UserInfoUtils.getInstance().isLogin()) {
                        onLogout(1)
                    } else {
                        val intent = Intent()
                        intent.setExtraValue(et_phone.text.toString())
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                }
                .setOutCancel(false)
                .show(getMActivity())
    }

    /**
     * On confirm, a logged-in user whose own number was unfrozen is logged out and sent to login
     * with UNFREEZE_SUCCESS. A logged-in user who unfroze a different number stays put, and a
     * logged-out one has every activity except login finished.
     */
    private fun renderUnfreezeDialog(phone: String) {
        ConfirmDialog()
                .setTitle(getString(R.string.setting_account_unfreezed))
                .setContent(getString(R.string.can_login))
                .setConfirm(getString(R.string.setting_i_konw))
                .setConfirmListener {
                    if (UserInfoUtils.getInstance().isLogin()) {
                        if (UserInfoUtils.getInstance().userInfo?.cellphone == phone) {
                            UserInfoUtils.getInstance().outLogin()
                            AroUtils.goLoginActivity(status = UNFREEZE_SUCCESS)
                        }
                    } else {
                        AppManager.getInstance().finishOthersActivitys(Class.forName(LoginActivity))
                    }
                }
                .setOutCancel(false)
                .show(getMActivity())
    }

    /**
     * Calls the SafeApi logout and subscribes with an empty handler, so nothing here reacts to its
     * result; the argument is not read.
     */
    private fun onLogout(pos: Int) {
        SafeApi.getInstance().logout()
                .subscribeBase { }
    }

    /**
     * A failed check hides progress and toasts its message.
     */
    override fun renderPwdCheck(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

    /**
     * A passed check shows the shared progress dialog, which the success and failure callbacks
     * above dismiss.
     */
    override fun renderPwdCheckSuss() {
        ProgressDialog.getInstance().showPro(getMActivity())
    }

    /**
     * Hides any progress dialog, then asks the presenter for the ban data of that user.
     */
    protected fun getBannedData(userId: Long) {
        ProgressDialog.getInstance().dismiss()
        presenter.getBanned(userId)
    }

    /**
     * No appeal or status 20 opens a new appeal; any other status opens SubAppealActivity with
     * that status.
     */
    override fun rendAppeal(userId: Long, beanAppeal: BeanAppeal?) {
        if (beanAppeal == null) {
            AppealActivity.go(getMActivity(), userId)
        } else {
            if (beanAppeal.status == 20) {
                AppealActivity.go(getMActivity(), userId)
            } else {
                SubAppealActivity.go(getMActivity(), userId, null, beanAppeal.status)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the country-list request that carries a BeanCountry is applied;
        // anything else leaves the region unchanged.
        if (requestCode == CountryListActivity.RESULT_COUNTRY && resultCode == Activity.RESULT_OK) {
            val res = data?.getExtraData()
            val country = if (res is BeanCountry) res else null

            country?.let {
                // The region and its digit count replace the old ones on the code button. The
                // number is cleared and re-limited, so a country with digit 10 gets
                // LengthFilter(10) on an empty field, and the label shows a plus sign in front of
                // the region id.
                verifyCodeBtn.regionId = it.regionId
                verifyCodeBtn.setLimit(it.digit)
                tv_country.text = "+${it.regionId}"
                et_phone.setText("")
                val filters = arrayOf<InputFilter>(LengthFilter(it.digit))
                et_phone.setFilters(filters)
            }

        }
    }

    /**
     * Keyboard shown: the action bar and title are hidden, and for modes 1, 3 and 4 the SMS hint
     * becomes invisible but keeps its space. Keyboard hidden: all of them come back. Mode 10 also
     * shows the hint, but it is not in this list, so its hint never changes here.
     */
    private val runnable = Runnable{
        if (isPop){
            cusActionBar.gone()
            tv_pwd_title.gone()
            if(mType == TYPE_LOGOUT || mType == TYPE_SET_FIRST || mType == TYPE_FORGET){
                tv_ped_hint.invisible()
            }
        }else{
            cusActionBar.visible()
            tv_pwd_title.visible()
            if(mType == TYPE_LOGOUT || mType == TYPE_SET_FIRST || mType == TYPE_FORGET){
                tv_ped_hint.visible()
            }
        }
    }
}
