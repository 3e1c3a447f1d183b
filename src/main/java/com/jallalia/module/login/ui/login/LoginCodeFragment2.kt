/*
 * Runs the screen where the user types the SMS verification code for logging in by phone. The
 * phone number, region ID and type come from the fragment arguments in initUI, or later from
 * setDate. refreshUI then shows them and starts the countdown on vct. When pcv reports a complete
 * code and the type is null or 0, the code goes to presenter.subLoginInfo. The presenter answers
 * through the render callbacks, which write the login state to SPUtils, navigate onward, and close
 * the activity after a delay.
 */
package com.jallalia.module.login.ui.login

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.ViewTreeObserver
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.PhoneCodeView
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_login_code2.*
import kotlinx.coroutines.delay
import org.jetbrains.anko.internals.AnkoInternals

/**
 * @describe 登录验证码输入页面
 *
 */
class LoginCodeFragment2 : BaseLoginFragment() {
    //手机号
    var mPhone: String? = null

    //经济体地区ID
    var mReginId: String? = null

    /**
     * Passed to requestPhoneCode, with null read as 0. A completed code is submitted only while
     * this is null or 0.
     */
    var mType: Int? = null

    override fun getContentViewId(): Int = R.layout.fragment_login_code2

    override fun initEventAndData() {
    }

    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true
        cl_parent.setBackgroundResource(R.drawable.login)

        // Bundle.getInt returns 0 for a missing key, so mType is null only when there are no
        // arguments at all.
        mPhone = arguments?.getString("extraValue")
        mReginId = arguments?.getString("extraData")
        mType = arguments?.getInt("extraType")
        refreshUI()
    }

    private fun refreshUI() {
        // Both values are required; otherwise the label stays unchanged and no countdown starts.
        // The !! on the next lines relies on this check.
        if (!mPhone.isNullOrEmpty() && !mReginId.isNullOrEmpty()) {
            // Shown with a plus sign and region first, e.g. region "1" and phone "5550100" give
            // "+1 5550100".
            tv_phone?.text = "+${mReginId} ${mPhone}"
            vct?.setPhone(mPhone)
            vct?.setRegionId(mReginId!!)
            vct?.startDownTime()
        }
    }

    /**
     * A null argument keeps the previous value, so a caller can update only some fields. refreshUI
     * then restarts the countdown with the merged values.
     */
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        phone?.let {
            mPhone = phone
        }
        regionId?.let {
            mReginId = regionId
        }
        type?.let {
            mType = type
        }
        refreshUI()
    }

    override fun initViewClick() {
        // This empty listener makes the parent clickable, so taps on the background are consumed
        // there.
        cl_parent.setOnClickListener { }
        iv_close.setOnClickListener {
            KeyBoardUtils.hideSoftInput(pcv)
            if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).onChangeFragment(0, null, null, null, null, null, true)
            }
        }

        // Requests a new code when vct is tapped, with debouncing so rapid taps are ignored.
        vct.setOnDebouncedClickListener { vct.requestPhoneCode(mType ?: 0, true) }

        vct.setObtainErroListener { code, msg ->
            showErroDialog(code, msg)
        }

        // The listener removes itself on the first layout pass. The keyboard is therefore raised
        // once, after pcv has a size.
        pcv.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                pcv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                pcv.showSoftInput()
            }
        })

        pcv.setOnInputListener(object : PhoneCodeView.OnInputListener {
            // The region is saved through saveOther before submitting. For a non-zero type the
            // code is ignored.
            override fun onSucess(code: String?) {
                Mloger.e("-------------code==${code}")
                code?.let {
                    if (mType == null || mType == 0) {
                        UserInfoUtils.getInstance()
                            .saveOther(null, null, mReginId)

                        if (!mPhone.isNullOrEmpty() && !mReginId.isNullOrEmpty()) {
                            presenter?.subLoginInfo(mPhone!!, it, null, mReginId!!)
                        }
                    }
                }
            }

            override fun onInput() {
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Touching pcv requires the view to exist. When hidden, the field is cleared so an old
        // code is gone when the page returns.
        if (view != null && isAdded) {
            if (!isHidden) {
                pcv.showSoftInput()
            } else {
                pcv.hideSoftInput()
                pcv.clear()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Login succeeded: the progress dialog is closed and a success toast is shown.
     */
    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        pcv.hideSoftInput()
        SPUtils.put("login", "login_type", 0)
        // Status 1 marks that login is allowed. second_phone receives the last phone number, or an
        // empty string if there is none.
        SPUtils.put("login", "status", 1)  //状态改成可以登录状态
        SPUtils.put(
            "login",
            "second_phone",
            UserInfoUtils.getInstance().lastPhone ?: ""
        )

        // The isAdded check delays the activity's finish by 1000 ms, and finish is skipped if the
        // fragment has been detached by then.
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)
        mLaunch(mMain) {
            delay(1000)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }

    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        // Vibrates for 1000 ms. On API 26 and above the amplitude is 200, within the platform's
        // range of 1 to 255.
        val vibrator = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(
                VibrationEffect.createOneShot(
                    1000,
                    200
                )
            ) //震动1秒，振幅200（先震1秒，振幅200）
        } else {
            @Suppress("DEPRECATION")
            vibrator?.vibrate(1000)
        }

        // Shakes the code field. The keyframes 0, -30, 0, 30, 0 over 1000 ms give four moves of
        // about 250 ms each.
        val animator = ObjectAnimator.ofFloat(
            pcv,
            "translationX",
            0.0f,
            -30.0f,
            0.0f,
            30.0f,
            0.0f
        )
        animator.duration = 1000
        animator.start()

        ToastUtil.showShort(msg)
    }

    /**
     * Shows the check message and closes the activity straight away.
     */
    override fun rederLoginCheck(msg: String) {
        ToastUtil.showShort(msg)
        mActivity.finish()
    }

    override fun renderRegisterInfo(phone: String?) {
        pcv.hideSoftInput()
        SPUtils.put("login", "login_type", 0)
        SPUtils.put("login", "status", 2)  //状态改成可注册状态
        // The phone from the presenter wins, then mPhone, then an empty string. Status 2 marks
        // that registration is allowed.
        if (!phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", phone ?: "")
        } else {
            SPUtils.put("login", "phone", mPhone ?: "")
        }
        // Opens registration with the URL from getUrl and extraType set to true. The activity
        // finishes after the same 1000 ms delay as on success.
        AnkoInternals.internalStartActivity(
            mActivity, RegisterInfoActivity::class.java,
            arrayOf("extraUrl" to getUrl(), "extraType" to true)
        )
        mLaunch(mMain) {
            delay(1000)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }

    /**
     * 账号冻结
     */
    override fun renderUnfreeze(msg: String?, region: String, phone: String) {
        // The keyboard is hidden before the base class handles the frozen account.
        pcv.hideSoftInput()
        super.renderUnfreeze(msg, region, phone)
    }

    fun showErroDialog(code: Int, erroMsg: String) {
        // An empty message shows nothing, even for codes 301 and 302.
        if (erroMsg.isEmpty()) {
            return
        }
        // Line breaks are removed only for the toast; the dialog uses string resources instead.
        val errMessage = erroMsg.replace("\n", "")
        when (code) {
            // Both codes share the "sent too frequently" dialog and differ only in its content.
            // Confirm opens ErroReasonActivity.
            301, 302 -> {
                ConfirmCancelDialog()
                    .setTitle(getString(R.string.login_verification_code_sent_too_frequently))
                    .setContent(
                        when (code) {
                            301 -> {
                                getString(R.string.login_no_received_reson)
                            }
                            302 -> {
                                getString(R.string.login_exceeded_change_login_method)
                            }
                            else -> {
                                ""
                            }
                        }
                    )
                    .setCancel(getString(R.string.login_close))
                    .setConfirm(getString(R.string.login_check_the_reason))
                    .setConfirmListener {
                        AnkoInternals.internalStartActivity(
                            mActivity, ErroReasonActivity::class.java, emptyArray()
                        )
                    }
                    .show(mActivity)
            }
            else ->
                ToastUtil.showShort(errMessage)
        }
    }

    /**
     * Waits 300 ms on the main thread, hides the keyboard, and returns LoginActivity to page 0.
     */
    fun goAppeal() {
        mLaunch(mMain) {
            mDelay(300)
            KeyBoardUtils.hideSoftInput(pcv)
            if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).onChangeFragment(0)
            }
        }
    }

    override fun renderBtnEnable() {
    }

    //返回LoginActivity的url
    fun getUrl(): String? {
        // mUrl is taken from LoginActivity. It is passed to goMainOrLockSet and to
        // RegisterInfoActivity, and is null under any other host activity.
        return if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).mUrl
        } else {
            null
        }
    }

}
