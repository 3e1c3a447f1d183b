/*
 * Runs an SMS-code check before freezing or cancelling the logged-in account, with the action
 * chosen by an int type passed through the launching intent. initUI copies the type, phone and
 * region into fields. initViewClick wires the code button, the code input and the confirm button,
 * and initEventAndData sets the texts and sends the first code request; both read mType, so they
 * rely on initUI having run first. The confirm button passes phone, code and region to the
 * presenter. Results return through the PwdContract.View callbacks, which either log the user out
 * and move to login, or show ban and appeal dialogs.
 */
package com.jallalia.module.setting.ui.safe

import android.content.Context
import android.view.View
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.PhoneCodeView
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.presenter.ForgetPwdPresenter
import com.jallalia.module.setting.presenter.PwdContract
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.ui.appeal.AppealActivity
import com.jallalia.module.setting.ui.appeal.SubAppealActivity
import com.jallalia.module.setting.ui.pwd.PwdActivity
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.ToastUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_safe_verify.*
import org.jetbrains.anko.startActivity

@RequiresPresenter(ForgetPwdPresenter::class)
class SafeVerifyActivity : BaseMVPPopupActivity<ForgetPwdPresenter>(), PwdContract.View {

    override fun getContentViewId(): Int {
        return R.layout.activity_safe_verify
    }

    /**
     * Expected to be FREEZE or CANCELLATION; any other value leaves the layout's default texts in
     * place and makes the confirm button do nothing.
     */
    private var mType: Int = 0
    private var mPhone: String = ""
    private var mRegionId: String = ""

    override fun initUI() {
        // A logged-out user is closed out at once, before the intent is read or any field is
        // filled.
        if (!UserInfoUtils.instance.isLogin()) {
            this.finish()
            return
        }
        // The cast assumes the intent carries the Int stored under "extraType" by go.
        mType = intent.getExtraType() as Int
        when (mType) {
            CANCELLATION -> {
                btn_comfirm.setText(getString(R.string.setting_cancel_confirm))
            }
            FREEZE -> {
                btn_comfirm.setText(getString(R.string.setting_confirm_freeze))
            }
        }
        mPhone = UserInfoUtils.instance.getUserInfo()?.cellphone ?: ""
        // Falls back to 86 only when the user info or its regionId is null; an empty stored value
        // is kept as is.
        mRegionId = UserInfoUtils.instance.getUserInfo()?.regionId ?: "86"
        verifyCodeBtn.setRegionId(mRegionId)
        // The button's limit is the stored phone's length, so an empty phone gives a limit of 0.
        verifyCodeBtn.setLimit(mPhone.length)
        verifyCodeBtn.setVerifyPhone(mPhone)
    }

    override fun initViewClick() {
        verifyCodeBtn.setOnClickListener {
            // SMS code type depends on the verification purpose
            verifyCodeBtn.requestPhoneCode(
                when (mType) {
                    FREEZE -> {
                        3
                    }
                    CANCELLATION -> {
                        8
                    }
                    else -> {
                        // Used for any type other than the two constants.
                        2
                    }
                }
            )
        }
        // Confirm is enabled only once the code view reports a finished code, and any later edit
        // disables it again until the code is complete.
        pcv.setOnInputListener(object : PhoneCodeView.OnInputListener {
            override fun onSucess(code: String?) {
                pcv.hideSoftInput()
                btn_comfirm.isEnabled = true
            }

            override fun onInput() {
                btn_comfirm.isEnabled = false
            }

        })

        verifyCodeBtn.setObtainErroListener { code, msg ->
            ToastUtil.showShort(msg)
        }
        verifyCodeBtn.setCodeErrorListener {
            ToastUtil.showShort(it)
        }
        // A null time means no ban period came back, so only the message is shown; otherwise the
        // time goes to the same ban dialog the presenter uses.
        verifyCodeBtn.setBannedErrorListener { time, errorMsg ->
            if (time == null) {
                ConfirmDialog().setTitle(errorMsg)
                    .setConfirm(getString(R.string.setting_confrim))
                    .show(mActivity)
            } else {
                renderBanned(time)
            }
        }

        verifyCodeBtn.setCodeSussListener {
            pcv.showSoftInput()
        }
        btn_comfirm.setOnClickListener {
            val phoneCode: String = pcv.getPhoneCode()
            // Guards against submitting with an empty code, which can still happen if the button
            // was enabled earlier.
            if (phoneCode.isNullOrEmpty()) {
                ToastUtil.showShort(getString(R.string.setting_sms_cant_empty))
                return@setOnClickListener
            }
            // No else branch, so for any other type the click ends here without calling the
            // presenter.
            when (mType) {
                FREEZE -> {
                    presenter.freezeAccount(mPhone, phoneCode, mRegionId)
                }
                CANCELLATION -> {
                    presenter.toCancellation(mPhone, phoneCode, mRegionId)
                }
            }
        }
    }

    override fun initEventAndData() {
        // Both branches show the same tip built from the button's region and the stored phone.
        // performClick fires the listener set in initViewClick, so a code is sent as soon as the
        // screen opens.
        when (mType) {
            FREEZE -> {
                tv_big_title.text = getString(R.string.freeze_account)
                tv_tip.text = getString(
                    R.string.setting_sms_will_send,
                    verifyCodeBtn.getRegionId(),
                    UserInfoUtils.instance.getUserInfo()?.cellphone ?: ""
                )
                verifyCodeBtn.performClick()
            }
            CANCELLATION -> {
                tv_big_title.text = getString(R.string.setting_cancel_account)
                tv_tip.text = getString(
                    R.string.setting_sms_will_send,
                    verifyCodeBtn.getRegionId(),
                    UserInfoUtils.instance.getUserInfo()?.cellphone ?: ""
                )
                verifyCodeBtn.performClick()
            }
        }
    }

    override fun renderPwdSuss() {

    }

    override fun renderPwdCheck(msg: String) {

    }

    /**
     * The progress dialog is dismissed first, so it does not stay up while the error toast shows.
     */
    override fun renderPwdFail(msg: String) {
        ProgressDialog.instance.dismiss()
        ToastUtil.showShort(msg)
    }

    /**
     * Opens login with the freeze status and finishes this screen. After 500 ms on the main thread
     * it clears the login state and finishes every other activity except the login class, which is
     * looked up by name.
     */
    override fun freezeSuccess(phone: String) {
        ProgressDialog.instance.dismiss()
        finish()
        AroUtils.goLoginActivity(status = PwdActivity.FREEZE_ACCOUT_RELOGIN)
        mLaunch(mMain) {
            mDelay(500)
            UserInfoUtils.instance.outLogin()
            AppManager.instance.finishOthersActivitys(
                Class.forName("com.jallalia.module.login.ui.login.LoginActivity")
            )
        }
    }

    /**
     * Holds the countdown subscription so onDestroy can stop it.
     */
    private var cancellationDisposable: Disposable? = null
    override fun renderCancelSuccess() {
        val dialog = NiceDialog().setLayoutId(R.layout.m_dialog_confirm)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.setText(com.jallalia.lib.R.id.tv_content, getString(R.string.setting_cancel_wait_verify))
                    holder.setVisibility(com.jallalia.lib.R.id.iv_x, View.GONE)
                    holder.setVisibility(com.jallalia.lib.R.id.tv_content, View.VISIBLE)
                    holder.setText(com.jallalia.lib.R.id.tv_title, getString(R.string.setting_cancel_success))
                    holder.setVisibility(com.jallalia.lib.R.id.line, View.GONE)
                    holder.setVisibility(com.jallalia.lib.R.id.tv_confirm, View.INVISIBLE)
                    // intervalRange(1, 3, 1, 1, SECONDS) emits 1, 2 and 3 at one-second steps, so
                    // the text counts down 2, 1, 0. On the third tick 3 - it is 0, which opens
                    // login and logs out after 200 ms.
                    cancellationDisposable = Observable.intervalRange(
                        1, 3, 1, 1, TimeUnit.SECONDS
                    ).compose(RxUtils.compose())
                        .subscribe {
                            holder.setText(
                                com.jallalia.lib.R.id.tv_content,
                                getString(R.string.setting_cancel_wait_verify_with, 3 - it)
                            )
                            if (3 - it <= 0) {
                                AroUtils.goLoginActivity()
                                finish()
                                mLaunch(mMain) {
                                    mDelay(200)
                                    UserInfoUtils.instance.outLogin()
                                    AppManager.instance.finishOthersActivitys(
                                        Class.forName("com.jallalia.module.login.ui.login.LoginActivity")
                                    )
                                }
                            }
                        }
                }

            }).setOutCancel(false)
        // The dialog cannot be dismissed by tapping outside it, so the countdown always runs to
        // its end while the screen is alive.
        dialog.show(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the countdown if the screen is destroyed first, so the logout and
        // navigation are not triggered afterwards.
        cancellationDisposable?.dispose()
    }

    override fun renderBanned(l: Long) {
        ProgressDialog.instance.dismiss()
        // Cancel only closes the dialog. Confirm opens the ban detail screen for the given value
        // with the flag set to true.
        ConfirmCancelDialog()
            .setTitle(getString(R.string.base_login_account_banned))
            .setContent(getString(R.string.base_account_all_banned_login))
            .setCancel(getString(R.string.setting_confrim))
            .setConfirm(getString(R.string.bar_title_appeal_list))
            .setConfirmListener {
                AccountBannedDetailActivity.go(mActivity, l, true)

            }.show(mActivity)
    }

    protected fun getBannedData(l: Long) {
        ProgressDialog.instance.dismiss()
        // Progress is dismissed before the request, and the presenter's answer returns through
        // rendAppeal.
        presenter.getBanned(l)
    }

    override fun rendAppeal(userId: Long, data: BeanAppeal?) {
        // A null result and status 20 both lead to AppealActivity; any other status opens
        // SubAppealActivity with that status.
        if (data == null) {
            AppealActivity.go(mActivity, userId)
        } else if (data.status == 20) {
            AppealActivity.go(mActivity, userId)
        } else {
            SubAppealActivity.go(mActivity, userId, status = data.status)
        }
        return
    }

    companion object {

        fun go(context: Context, type: Int) {
            // The key must match what getExtraType reads in initUI.
            context.startActivity<SafeVerifyActivity>("extraType" to type)
        }

        /**
         * These values select both the SMS code type and the presenter call.
         */
        const val FREEZE = 1
        const val CANCELLATION = 2

    }
}
