/*
 * Runs one screen that sets or resets a login password, freezes or unfreezes an account, or
 * requests account cancellation, depending on the integer mode in the "extraType" extra. initUI
 * reads the mode, phone and region from the launching intent. initEventAndData shows the rows that
 * mode needs, and initViewClick wires the verification-code button and the confirm button. The
 * confirm button passes every field to the presenter's subSetPwd. The presenter answers through
 * the render* and *Success callbacks, which dismiss the shared ProgressDialog and then finish, log
 * out, or route to the login, appeal or freeze screens. mType drives almost every branch, so it
 * has to be read in initUI before the other setup steps use it.
 */
package com.jallalia.module.setting.ui.pwd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View

import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.utlis.RegionLimitUtils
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
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.module.setting.presenter.ForgetPwdPresenter
import com.jallalia.module.setting.presenter.PwdContract
import com.jallalia.module.setting.ui.CountryListActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.ui.appeal.AppealActivity
import com.jallalia.module.setting.ui.appeal.SubAppealActivity
import com.jallalia.module.setting.ui.safe.FreezeAccountActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_forget_pwd.*

import org.jetbrains.anko.startActivity

/**
 * Binds this view to ForgetPwdPresenter, which the confirm button, getBannedData and the result
 * callbacks reach through presenter.
 */
@RequiresPresenter(ForgetPwdPresenter::class)
class ForgetPwdActivity : BaseMVPActivity<ForgetPwdPresenter>(), PwdContract.View  {

    /**
     * Modes 1 to 7 pick the layout in initEventAndData, the SMS request type in the code button
     * handler, and the follow-up in renderPwdSuss. FREEZE_ACCOUT_RELOGIN is not a mode: it is the
     * status passed to the login screen after a freeze.
     */
    companion object {
        //登出
        const val TYPE_LOGOUT = 1
        //修改
        const val TYPE_SET = 2
        //设置
        const val TYPE_SET_FIRST = 3
        //忘记密码
        const val TYPE_FORGET = 4
        //冻结
        const val FREEZE = 5
        //解冻
        const val UNFREEZE = 6
        //注销
        const val CANCELLATION = 7
        const val UNFREEZE_SUCCESS = 6666
        const val FREEZE_ACCOUT_RELOGIN = 7777//冻结账号，返回登录页
        /**
         * Kept as a class name string and resolved with Class.forName at runtime, so that call
         * throws ClassNotFoundException if the class is not on the classpath.
         */
        const val LoginActivity = "com.jallalia.module.login.ui.login.LoginActivity"

        /**
         * Passes only the mode, so initUI finds no phone or region extras and falls back to the
         * logged-in user's cellphone and region.
         */
        fun go(context: Context, type: Int) {
            context.startActivity<ForgetPwdActivity>(
                "extraType" to type
            )
        }
    }

    /**
     * Built on the first busy or limited SMS error and then reused; each later error only replaces
     * its content, buttons and confirm listener before showing it again.
     */
    var mErroDialog: ConfirmCancelDialog? = null
    /**
     * Phone to prefill; initEventAndData applies it last, so a non-empty value replaces any
     * prefill chosen for the mode.
     */
    private var mPhone: String? = null
    //区号
    private var mRegion = "86"
    /**
     * Maximum phone length for the region. The initializer uses the default region, and initUI
     * recomputes the value once the real region is known. It feeds both the code button and the
     * phone field's length filter.
     */
    private var mLimit = RegionLimitUtils.diaCodeLengthLimit(mRegion)

    override fun getContentViewId() = R.layout.activity_forget_pwd

    /**
     * True only in TYPE_FORGET mode, judged by mType at the moment this is asked.
     */
    override fun isUmengStatistics() = mType == TYPE_FORGET

    /**
     * Mode read in initUI; until then it is 0, which matches no branch in any when block.
     */
    private var mType = 0

    override fun initUI() {
        // Plain cast with no safe call: if the extra is missing or is not an Int, this throws.
        mType = intent.getExtraType() as Int
        val phone = intent.getExtraValue() as? String
        val regionId = intent.getExtraId() as? String
        intent.getExtraStatus() as? Int

        // The phone and region extras are only used as a pair. If either is null, both come from
        // the logged-in user, and the region stays 86 when the user has none. For example, phone
        // "123" with no region extra ignores "123" as well.
        if (phone == null || regionId == null) {
            mPhone = UserInfoUtils.instance.userInfo?.cellphone ?: ""
            mRegion = UserInfoUtils.instance.userInfo?.regionId ?: mRegion
        } else {
            mPhone = phone
            // An empty region extra keeps the current region, so a supplied phone with a blank
            // region still gets 86.
            mRegion = regionId.ifEmpty { mRegion }
        }

        // Recomputed because the field initializer ran before the extras were read.
        mLimit = RegionLimitUtils.diaCodeLengthLimit(mRegion)

        verifyCodeBtn.regionId = mRegion
        verifyCodeBtn.setLimit(mLimit)
        // The button reads its phone from et_phone; the filter two lines below caps that field at
        // the same mLimit.
        verifyCodeBtn.setVerifyPhone(et_phone)
        tv_country.text = "+$mRegion"
        et_phone.filters = arrayOf(InputFilter.LengthFilter(mLimit))
    }

    /**
     * Starts from a base state with the phone, code and old-password rows hidden and the phone
     * locked, and each mode then changes only what differs. Rows that a branch does not touch keep
     * their layout state, and the else branch leaves the base state as it is.
     */
    override fun initEventAndData() {
        clt_phone.setVisibility(View.GONE)
        clt_code.setVisibility(View.GONE)
        clt_old_pwd.setVisibility(View.GONE)
        et_phone.isEnabled = false
        Mloger.e("-------mType==$mType")
        when (mType) {
            TYPE_LOGOUT -> {
                clt_phone.setVisibility(View.VISIBLE)
                clt_code.setVisibility(View.VISIBLE)
                tv_pwd_title.text = getString(R.string.setting_set_login_pwd)
            }
            //设置密码
            TYPE_SET -> {
                tv_pwd_title.text = getString(R.string.setting_set_login_pwd)
                clt_old_pwd.setVisibility(View.VISIBLE)
                tv_new_pwd.text = getString(R.string.setting_new_pwd)
                et_new_pwd.hint = getString(R.string.setting_plz_input_new_pwd)
                et_confirm_pwd.hint = getString(R.string.setting_plz_input_new_pwd_again)
            }
            //设置密码
            TYPE_SET_FIRST -> {
                clt_phone.setVisibility(View.VISIBLE)
                clt_code.setVisibility(View.VISIBLE)
                tv_pwd_title.text = getString(R.string.setting_set_login_pwd)
            }
            //忘记密码
            TYPE_FORGET -> {
                clt_phone.setVisibility(View.VISIBLE)
                clt_code.setVisibility(View.VISIBLE)
                // Only this mode ties the confirm button's enabled state to the phone, code and
                // both new-password fields being non-empty.
                bt_confirm.setEmptyWithEnabled(et_phone, et_code, et_new_pwd,et_confirm_pwd)
                tv_pwd_title.text = getString(R.string.forget_pwd)
                tv_new_pwd.text = getString(R.string.setting_new_pwd)
                et_new_pwd.hint = getString(R.string.setting_plz_input_new_pwd)
                et_confirm_pwd.hint = getString(R.string.setting_plz_input_new_pwd_again)
                bt_confirm.text = getString(R.string.setting_confirm_reset)
                // A logged-in user resets the password for their own number, so the field stays
                // locked; a guest may type any number.
                if (!UserInfoUtils.instance.isLogin) {
                    et_phone.isEnabled = true
                }
            }
            //冻结
            FREEZE ->{
                tv_pwd_title.text = getString(R.string.freeze_account)
                Mloger.e("-----------------text==${tv_pwd_title.text}")
                clt_phone.visible()
                clt_code.visible()
                clt_login_pwd.gone()
                clt_old_pwd.gone()
                clt_comfirm_pwd.gone()
                tv_pwd_format.gone()
                et_phone.isEnabled = true
                // A logged-in user freezes their own number, which is filled in and locked.
                // Otherwise the number saved under "login"/"phone" is offered but stays editable.
                if (UserInfoUtils.instance.isLogin) {
                    et_phone.setText(UserInfoUtils.instance.userInfo?.cellphone ?: "")
                    et_phone.setSelection(UserInfoUtils.instance.userInfo?.cellphone?.length ?: 0)
                    et_phone.isEnabled = false
                }else {
                    val phone = SPUtils.get("login", "phone", "")
                    if (!TextUtils.isEmpty(phone)) {
                        et_phone.setText(phone)
                        et_phone.setSelection(phone?.length ?: 0)
                    }
                }
                bt_confirm.text = getString(R.string.setting_confirm_freeze)
            }
            //解冻
            UNFREEZE -> {
                tv_pwd_title.text = getString(R.string.unfreeze_account)
                clt_phone.visible()
                clt_code.visible()
                clt_login_pwd.visible()
                clt_old_pwd.gone()
                clt_comfirm_pwd.visible()
                et_phone.isEnabled = true
                tv_new_pwd.text = getString(R.string.setting_new_pwd)
                et_new_pwd.hint = getString(R.string.setting_plz_input_new_pwd)
                et_confirm_pwd.hint = getString(R.string.setting_plz_input_new_pwd_again)
                bt_confirm.text = getString(R.string.setting_confirm_unfreeze)
                // Prefills from the separately stored "frozen_phone" entry, not the login phone,
                // and leaves the field editable.
                val phone = SPUtils.get("login", "frozen_phone", "")
                if (!TextUtils.isEmpty(phone)) {
                    et_phone.setText(phone)
                    et_phone.setSelection(phone?.length ?: 0)
                }
            }
            //注销
            CANCELLATION -> {
                tv_pwd_title.text = getString(R.string.setting_request_cancel_account)
                clt_phone.setVisibility(View.VISIBLE)
                clt_code.setVisibility(View.VISIBLE)
                clt_login_pwd.gone()
                clt_old_pwd.gone()
                clt_comfirm_pwd.gone()
                tv_pwd_format.gone()
            }
            else -> {

            }
        }

        // Freeze and unfreeze keep their own prefill; every other mode shows the user's cellphone
        // here.
        if (mType != FREEZE && mType != UNFREEZE) {
            et_phone.setText(UserInfoUtils.instance.userInfo?.cellphone)
        }

        // Runs last, so a non-empty mPhone overrides every prefill above, including the freeze and
        // unfreeze ones, and the cursor goes to the end.
        if (!TextUtils.isEmpty(mPhone)) {
            et_phone.setText(mPhone)
            et_phone.setSelection(mPhone?.length ?: 0)
        }
    }

    override fun initViewClick() {
        // Hides the title and back arrow while the keyboard is up and restores them when it
        // closes.
        cusActionBar.setOnKeyboardListener { isPopup, keybordHeightRestore ->
            Mloger.e("-----------isPopup==$isPopup")
            if (isPopup) {
                tv_pwd_title.gone()
                iv_back.gone()
            } else {
                tv_pwd_title.visible()
                iv_back.visible()
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
        verifyCodeBtn.setOnClickListener {
            // Copies the phone at click time, so the button uses whatever the user typed after a
            // country change cleared the field.
            verifyCodeBtn.setPhone(et_phone.text.toString())
            // Maps the mode to the request type sent with the code request: forget 1, freeze 3,
            // unfreeze 4, cancellation 8, and 2 for logout, set and first-set.
            verifyCodeBtn.requestPhoneCode(
                type = when (mType) {
                    TYPE_FORGET -> 1
                    FREEZE -> 3
                    UNFREEZE -> 4
                    //注销
                    CANCELLATION -> 8
                    else -> 2
                },
                isVerify = true
            )
        }

        // Busy and limited codes open a non-cancelable dialog whose confirm opens the reason
        // screen, with content chosen by the code. Any other failure only shows a toast, and only
        // when msg is non-empty.
        verifyCodeBtn.setObtainErroListener { code, msg ->
            if (code == VerifyCodeApi.CODE_SMS_BUSY || code == VerifyCodeApi.CODE_SMS_LIMITED) {
                if (mErroDialog == null) {
                    mErroDialog = ConfirmCancelDialog().setTitle(getString(R.string.setting_code_send_too_fast))
                        .setConfirm(getString(R.string.setting_confrim)).setOutCancel(false) as ConfirmCancelDialog
                }
                mErroDialog?.setContent(
                    when {
                        code == VerifyCodeApi.CODE_SMS_BUSY -> {
                            getString(R.string.setting_unreceive_than_plz_check)
                        }
                        code == VerifyCodeApi.CODE_SMS_LIMITED -> {
                            getString(R.string.setting_be_limit_plz_switch_login)
                        }
                        else -> {
                            ""
                        }
                    }
                )?.setCancel(getString(R.string.setting_close))
                    ?.setConfirm(getString(R.string.setting_look_reason))
                    ?.setConfirmListener {
                        AroUtils.goCodeReasonActivity()
                    }
                mErroDialog?.run {
                    show(this@ForgetPwdActivity)
                }
            } else if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showShort(msg)
            }
        }

        verifyCodeBtn.setCodeErrorListener{error ->
            error?.let {
                ToastUtil.showShort(error)
            }
        }

        // Non-null data is handed to renderBanned as the id of the ban; without data, msg becomes
        // the title of a plain confirm dialog.
        verifyCodeBtn.setBannedErrorListener { data, msg ->
            data?.run {
                renderBanned(this)
            } ?: run {
                //填写错误信息提示
                ConfirmDialog().setTitle(msg).setConfirm(getString(R.string.setting_confrim)).show(mActivity)
            }
        }

        // After the code is sent, focus and the soft keyboard move to the code field.
        verifyCodeBtn.setCodeSussListener {
            et_code.setFocusable(true)
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }

        bt_confirm.setOnClickListener {
            // Sends every field whatever the mode, and the presenter decides which ones apply.
            // Only the old password is trimmed. The region comes from the button, so a country
            // picked later is used even though mRegion is not updated.
            presenter.subSetPwd(
                mType,
                et_phone.text.toString(),
                et_code.text.toString(),
                et_old_pwd.text.toString().trim(),
                et_new_pwd.text.toString(),
                et_confirm_pwd.text.toString(),
                //验证码的区号
                verifyCodeBtn.regionId
            )
        }

        // The chosen country comes back through onActivityResult with
        // CountryListActivity.RESULT_COUNTRY.
        fl_phone.setOnClickListener {
            CountryListActivity.goResult(this@ForgetPwdActivity)
        }

        iv_pwd.setOnClickListener {
            // When the new-password field's inputType equals 145, both password fields switch to
            // the masked type; for any other value they switch to the visible type, and the eye
            // icon follows.
            if (et_new_pwd.inputType == 145) {
                et_new_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                et_confirm_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                iv_pwd.setImageResource(R.drawable.setting_pwd_invisble)
            }else {
                et_new_pwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                et_confirm_pwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                iv_pwd.setImageResource(R.drawable.setting_pwd_visible)
            }
            // Only the new-password cursor is moved to the end; the confirm field is left as it
            // is.
            et_new_pwd.setSelection(et_new_pwd.text.toString().length)
        }
    }

    /**
     * Shows a non-cancelable dialog with its confirm button hidden, then counts down.
     * intervalRange(1, 3, 1, 1) emits 1, 2 and 3 one second apart after a one-second delay, so the
     * text shows 2, 1, then 0. At 3 - 3 = 0 the user is logged out locally, sent to login, and the
     * other activities are finished.
     */
    override fun renderCancelSuccess() {
        val dialog = NiceDialog().setLayoutId(R.layout.m_dialog_confirm)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.setText(
                        com.jallalia.lib.R.id.tv_content,
                        getString(R.string.setting_cancel_wait_verify)
                    )
                    holder.setVisibility(com.jallalia.lib.R.id.iv_x, View.GONE)
                    holder.setVisibility(com.jallalia.lib.R.id.tv_content, View.VISIBLE)
                    holder.setText(com.jallalia.lib.R.id.tv_title, getString(R.string.setting_cancel_success))
                    holder.setVisibility(com.jallalia.lib.R.id.line, View.GONE)
                    holder.setVisibility(com.jallalia.lib.R.id.tv_confirm, View.INVISIBLE)
                    // Stored so that onDestroy can stop the countdown if the screen is destroyed
                    // before it reaches zero.
                    cancellationDisposable =
                        Observable.intervalRange(1, 3, 1, 1, TimeUnit.SECONDS)
                            .compose(RxUtils.compose())
                            .subscribe {
                                holder.setText(
                                    com.jallalia.lib.R.id.tv_content,
                                    getString(
                                        R.string.setting_cancel_wait_verify_with,
                                        3 - it
                                    )
                                )
                                if (3 - it <= 0) {
                                    UserInfoUtils.instance.outLogin()
                                    AroUtils.goLoginActivity()
                                    AppManager.instance.finishOthersActivitys(Class.forName(LoginActivity))
                                }
                            }

                }
            })
            .setOutCancel(false)
        dialog.show(this)
    }

    /**
     * A logged-in user is logged out and sent to login only when the frozen phone matches their
     * own cellphone. A guest always goes to login with the freeze status. In every case the other
     * activities are then finished relative to the login class.
     */
    override fun freezeSuccess(phone: String) {
        ProgressDialog.instance.dismiss()
        if (UserInfoUtils.instance.isLogin) {
            if (UserInfoUtils.instance.userInfo?.cellphone == phone) {
                UserInfoUtils.instance.outLogin()
                AroUtils.goLoginActivity(status = FREEZE_ACCOUT_RELOGIN)
            }
        } else {
            AroUtils.goLoginActivity(status = FREEZE_ACCOUT_RELOGIN)
        }
        AppManager.instance.finishOthersActivitys(Class.forName(LoginActivity))
    }

    override fun unfreezeSuccess(phone: String) {
        ProgressDialog.instance.dismiss()
        // Hands off with the unfreeze-success mode and the phone that was unfrozen.
        FreezeAccountActivity.go(mActivity, FreezeAccountActivity.UNFREEZE_SUCCESS, phone)
    }

    /**
     * Cancel carries the confirm label and only closes the dialog; confirm opens the banned-detail
     * screen for data.
     */
    override fun renderBanned(data: Long) {
        ConfirmCancelDialog()
            .setTitle(getString(R.string.base_login_account_banned))
            .setContent(getString(R.string.base_account_all_banned_login))
            .setCancel(getString(R.string.setting_confrim))
            .setConfirm(getString(R.string.bar_title_appeal_list))
            .setConfirmListener {
                //去查看申诉及详情
                AccountBannedDetailActivity.go(mActivity, data,true)
            }.show(mActivity)
    }

    /**
     * Dismisses the progress dialog before showing the failure message.
     */
    override fun renderPwdFail(msg: String) {
        ProgressDialog.instance.dismiss()
        ToastUtil.showShort(msg)
    }

    /**
     * Handles each mode after success. Logout and first-set mark the password as set with setPwd,
     * and logout then logs out through the server. Set just closes the screen. Forget confirms and
     * closes for a logged-in user, and sends a guest to resetLogin. Every other mode does nothing
     * here.
     */
    override fun renderPwdSuss() {
        ProgressDialog.instance.dismiss()
        when (mType) {
            TYPE_LOGOUT -> {
                UserInfoUtils.instance.setPwd()
                onLogout(1)
            }
            TYPE_SET -> {
                //设置密码成功，关闭
                finish()
            }

            TYPE_SET_FIRST -> {
                UserInfoUtils.instance.setPwd()
                finish()
            }

            TYPE_FORGET -> {
                if (UserInfoUtils.instance.isLogin) {
                    ConfirmDialog()
                        .setTitle(getString(R.string.setting_pwd_reset_success))
                        .setContent(getString(R.string.setting_use_new_pwd_login))
                        .setConfirm(getString(R.string.setting_confrim))
                        .setConfirmListener {
                            //修改已登陆
                            finish()
                        }.setOutCancel(false)
                        .show(mActivity)
                } else {
                    resetLogin()
                }
            }
                else -> {}
        }
    }

    /**
     * On confirm, a logged-in user is logged out through the server. Otherwise the typed phone is
     * returned to the caller in a RESULT_OK intent and the screen closes.
     */
    private fun resetLogin() {
        ConfirmDialog()
            .setTitle(getString(R.string.setting_pwd_reset_success))
            .setContent(getString(R.string.setting_plz_relogin))
            .setConfirm(getString(R.string.setting_go_to_login))
            .setConfirmListener {
                //重置登录密码，已登陆
                if (UserInfoUtils.instance.isLogin) {
                    onLogout(1);
                }else {
                    val intent = Intent()
                    intent.setExtraValue(et_phone.text.toString())
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }.setOutCancel(false).show(mActivity)
    }

    /**
     * Everything after the server call runs inside the subscribeBase callback, in this order: push
     * unregistration, local logout, opening the login screen, finishing the other activities, then
     * finishing this one.
     */
    private fun onLogout(status: Int) {
        SafeApi.instance.logout().subscribeBase {
            PushApp.instance.unregisterPush()
            UserInfoUtils.instance.outLogin()
            //跳转到登陆页，清空后台activity
            AroUtils.goLoginActivity()
            AppManager.instance.finishOthersActivitys(Class.forName(LoginActivity))
            finish()//登出时，在success清除
        }
    }

    /**
     * Holds the cancellation countdown; it stays null until renderCancelSuccess subscribes.
     */
    private var cancellationDisposable: Disposable? = null
    override fun renderPwdCheck(msg: String) {
        ProgressDialog.instance.dismiss()
        ToastUtil.showShort(msg)
    }

    /**
     * A passed check shows the progress dialog, which the later success and failure callbacks
     * dismiss.
     */
    override fun renderPwdCheckSuss() {
        ProgressDialog.instance.showPro(mActivity)
    }

    /**
     * 国家信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK reply to the country-list request is handled. Only the button's region
        // and the length filter change; mRegion and mLimit keep their initUI values. The phone is
        // cleared because the old number may not fit the new length limit.
        if (requestCode == CountryListActivity.RESULT_COUNTRY &&
            resultCode == Activity.RESULT_OK) {
            (data?.getExtraData() as? BeanCountry)?.let {
                verifyCodeBtn.regionId = it.regionId
                verifyCodeBtn.setLimit(RegionLimitUtils.diaCodeLengthLimit(it.regionId))
                tv_country.text = "+${it.regionId}"
                et_phone.setText("")
                et_phone.filters = arrayOf(InputFilter.LengthFilter(RegionLimitUtils.diaCodeLengthLimit(it.regionId)))
            }
        }
    }



    //区分申诉页面数据不同
    protected fun getBannedData(data: Long) {
        // Dismisses any progress dialog, then asks the presenter for the banned data of this id.
        ProgressDialog.instance.dismiss()
        presenter.getBanned(data)
    }

    //申诉信息
    override fun rendAppeal(userId: Long, data: BeanAppeal?) {
        // No appeal record, or status 20, leads to a new appeal. Any other status opens the
        // submitted-appeal screen with that status.
        if (data == null) {//无申诉记录，去申诉
            AppealActivity.go(mActivity, userId)
        } else {
            if (data.status == 20) {
                //驳回再次申诉
                AppealActivity.go(mActivity, userId)
            } else {
                SubAppealActivity.go(mActivity, userId, null, data.status)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the countdown, so it cannot log out or navigate after the screen is
        // gone; a null disposable is skipped.
        cancellationDisposable?.dispose()
    }

}
