/*
 * Runs the verification-code step of binding a phone number during login. It reads the region,
 * phone, a BeanLogin and a target uri from the intent, starts the code countdown, and sends the
 * typed code through the inherited presenter's subLoginInfo. The presenter answers through the
 * render callbacks. On login or registration, the login flags are saved to SPUtils, and a second
 * PersonalPresenter sends the BeanLogin nickname and head to the profile. That PersonalPresenter
 * shares the base presenter's mCompositeSubscription. Whether the profile update succeeds or
 * fails, goMain opens the next screen and then closes this one a second later.
 */
package com.jallalia.module.login.ui.login

import android.view.ViewTreeObserver
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.PhoneCodeView
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_verify_bind_phone.*
import org.jetbrains.anko.startActivity

/**
 * 绑定手机号的验证码页面
 */
class VerifyBindPhoneActivity: BaseLoginActivity(), PersonalContract.View {

    var mPhone: String? = null
    /**
     * Default region code, replaced in initEventAndData by the intent extra when that extra is a
     * String.
     */
    var mRegionId = "86"
    private var mData: BeanLogin? = null
    private var uri: String? = null
    /**
     * Saved as "status" in SPUtils on success; it is reset to 1 before each submission and set to
     * 2 by renderRegisterInfo.
     */
    var status = 1 //注册情况

    private lateinit var mPersonalPresenter: PersonalPresenter


    override fun getContentViewId() = R.layout.activity_verify_bind_phone


    override fun initUI() {
        // Waits for the first layout pass before the code field takes focus, and removes itself so
        // the keyboard is raised only once.
        pcv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                pcv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                pcv.showSoftInput()
            }
        })
    }

    override fun initViewClick() {
        iv_close.setOnClickListener {
            finish()
        }

        vct.setOnDebouncedClickListener {
            // The arguments 9 and true are handed to requestPhoneCode unchanged.
            vct.requestPhoneCode(9, true)
        }
        vct.setObtainErroListener { code, erroMsg ->
            showErroDialog(code, erroMsg)
        }
        pcv.setOnInputListener(object : PhoneCodeView.OnInputListener {

            override fun onInput() {

            }

            override fun onSucess(code: String?) {
                // A null code sends no request and leaves the keyboard open.
                code ?: return
                pcv.hideSoftInput()
                UserInfoUtils.getInstance().saveOther(regionId = mRegionId)
                presenter.isFirstBindPhone = true
                // Resetting here stops a status of 2 from an earlier registration carrying into a
                // new submission.
                status = 1
                // A missing phone is sent as an empty string, and the openid is null when no
                // BeanLogin was passed in.
                presenter.subLoginInfo(mPhone?:"", code, mData?.openid,mRegionId)
            }

        })
    }

    override fun initEventAndData() {
        // Sharing the base presenter's subscription container keeps the profile request in the
        // same container as the login requests.
        mPersonalPresenter = PersonalPresenter().apply {
            mCompositeSubscription = presenter.mCompositeSubscription
            attachView(this@VerifyBindPhoneActivity)
        }
        intent.run {
            // A missing or non-String extra falls back to "86"; for example, an extra of "852"
            // makes tv_phone read "+852 " followed by the phone.
            mRegionId = getExtraId() as? String ?: "86"
            mPhone = getExtraValue() as? String
            mData = getExtraData() as? BeanLogin
            // Kept for goMain, which hands it to AppLockLoginUtils.goMainOrLockSet.
            uri = getExtraUrl() as String?
        }
        tv_phone.text = "+${mRegionId} $mPhone"

        vct.setRegionId(mRegionId)
        vct.setPhone(mPhone)
        // The countdown starts as soon as the screen opens, before any tap on vct.
        vct.startDownTime()
    }


    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        ToastUtil.showShort(msg)
    }

    override fun rederLoginCheck(msg: String) {
    }

    override fun renderBtnEnable() {
    }


    /**
     * Reached both for an existing account and through renderRegisterInfo. It saves login_type 0,
     * the status and the phone, then updates the profile; navigation waits for renderUserSuss or
     * renderUserFail.
     */
    override fun renderLoginSuss() {
        Mloger.e("-----------renderLoginSuss")
        ProgressDialog.getInstance().dismiss()
        SPUtils.put("login", "login_type", 0)
        SPUtils.put("login", "status", status)
        SPUtils.put("login", "second_phone", mPhone?:"")
        Mloger.e("-------------nickname = " + mData?.nickname)
        mPersonalPresenter.modifyPersonal(nickname = mData?.nickname,
                usericon = mData?.head)
    }

    override fun renderRegisterInfo(phone: String?) {
        // Sets the registration status and then runs the same path as an ordinary login.
        status = 2  //status:2代表是註冊的帳號
        renderLoginSuss()
    }

    override fun renderUserSuss() {
        goMain()
    }

    /**
     * A failed profile update does not block the user, who still moves on through goMain.
     */
    override fun renderUserFail(s: String) {
        goMain()
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
        ToastUtil.showShort(msg)
    }

    private fun goMain() {
        AppLockLoginUtils.goMainOrLockSet(mActivity, uri)
        // The finish runs 1000 ms later on the main coroutine, after the next screen has been
        // started.
        mLaunch(mMain) {
            mDelay(1000)
            mActivity.finish()
        }
    }

    /**
     * An empty message shows nothing, even for 301 or 302. Codes 301 and 302 each open a dialog
     * whose confirm button starts ErroReasonActivity, and the two differ only in their content
     * text. Any other code toasts the message with its newlines removed, so "a\nb" shows as "ab".
     */
    fun showErroDialog(code: Int, erroMsg: String) {
        if (erroMsg.isEmpty())
            return
        var replace = erroMsg.replace("\n", "")
        when (code) {
            301 -> {
                ConfirmCancelDialog().setTitle(getString(R.string.login_verification_code_sent_too_frequently))
                        .setContent(getString(R.string.login_no_received_reson))
                        .setCancel(getString(R.string.login_close))
                        .setConfirm(getString(R.string.login_check_the_reason))
                        .setConfirmListener {
                            mActivity.startActivity<ErroReasonActivity>()
                        }.show(mActivity)
            }
            302 -> {
                ConfirmCancelDialog().setTitle(getString(R.string.login_verification_code_sent_too_frequently))
                        .setContent(getString(R.string.login_exceeded_change_login_method))
                        .setCancel(getString(R.string.login_close))
                        .setConfirm(getString(R.string.login_check_the_reason))
                        .setConfirmListener {
                            mActivity.startActivity<ErroReasonActivity>()
                        }.show(mActivity)
            }
            else -> ToastUtil.showShort(replace)
        }
    }
}
