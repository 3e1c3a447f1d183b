/*
 * Verifies the user by SMS code before the pay-password screen opens, with a title chosen by the
 * navigation argument type. initTips reads the stored phone into mPhone, masks it for display and
 * configures verifyCodeBtn, which requests codes and reports errors to dialogs. Tapping next
 * passes mPhone and the typed code to WalletViewModel. A true setPwdCheck result then navigates to
 * the password fragment, and the alternate link goes to login verification; both routes remove
 * this screen from the back stack.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.login.ui.login.ErroReasonActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.utlis.KeyBoardUtils
import kotlinx.android.synthetic.main.fragment_pay_pwd_verify.*
import org.jetbrains.anko.internals.AnkoInternals

class PayPwdVerifyFragment : BaseFragment() {
    override fun getContentViewId(): Int {
        return R.layout.fragment_pay_pwd_verify
    }

    /**
     * Filled by initTips from the stored user info and read when btn_next or verifyCodeBtn is
     * clicked; stays empty when there is no user or no cellphone.
     */
    private var mPhone: String = ""

    private val mViewModel: WalletViewModel by viewModels()

    val args: PayPwdVerifyFragmentArgs by navArgs()

    override fun initEventAndData() {

        // Only a true result navigates, so on false the user stays here. setPopUpTo with inclusive
        // true pops this fragment, so going back from the password screen skips verification; a
        // null current destination falls back to id 0.
        observe(mViewModel.setPwdCheck) {
            if (it) {
                findNavController().navigate(
                    PayPwdVerifyFragmentDirections
                        .actionPayPwdVerifyFragmentToPayPwdFragment(args.type),
                    NavOptions.Builder().setPopUpTo(findNavController().currentDestination?.id?:0, true).build()
                )
            }
        }
    }

    override fun initObserve() {
        super.initObserve()
    }

    override fun initUI() {
        super.initUI()

        // Only types 0, 1 and 3 set a title; any other value, such as 2, leaves the action bar
        // title untouched.
        when (args.type) {
            0 -> {
                cusActionBar.setTitleText("设置支付密码")
            }
            1 -> {
                cusActionBar.setTitleText("修改支付密码")
            }
            3 -> {
                cusActionBar.setTitleText("找回支付密码")
            }
        }

        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)

        tv_other_verify.setOnDebouncedClickListener {
            findNavController().navigate(
                PayPwdVerifyFragmentDirections
                    .actionPayPwdVerifyFragmentToPayLoginVerifyFragment(args.type),
                NavOptions.Builder().setPopUpTo(findNavController().currentDestination?.id?:0, true).build()
            )
        }

        btn_next.setOnClickListener {
            mViewModel.setOrResetPayPwdCheck(
                mPhone,
                et_code.text.toString()
            )
        }

        setEmptyWithEnabled(btn_next, et_code)
        // initTips sets mPhone, which the next and code-button listeners read later at click time.
        initTips()
        initVerify()

        // Focus and the soft keyboard are requested 300 ms later from the view's message queue
        // rather than immediately.
        et_code.postDelayed({
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }, 300)
    }

    private fun initVerify() {
        verifyCodeBtn.setOnClickListener {
            // The phone is set again on every click, so the request uses the value of mPhone at
            // that moment.
            verifyCodeBtn.setPhone(mPhone)
            verifyCodeBtn.requestPhoneCode(11)
        }
        verifyCodeBtn.setObtainErroListener { erroCode, erroMsg ->
            showErroDialog(erroCode, erroMsg)
        }
        verifyCodeBtn.setBannedErrorListener { bannedCode, bannedMsg ->
            bannedCode?.let { renderBanned(it) } ?: ToastUtil.showShort(bannedMsg)
        }
        verifyCodeBtn.setCodeSussListener {
            // Focus is made possible again before the keyboard is shown, once a code has been
            // sent.
            et_code.isFocusable = true
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }
    }

    /**
     * Confirm opens the banned-account detail screen for createTime with a true flag; cancel only
     * closes the dialog.
     */
    private fun renderBanned(createTime: Long) {
        (
            ConfirmCancelDialog()
                .setTitle(getString(com.jallalia.module.setting.R.string.base_login_account_banned))
                .setContent(getString(com.jallalia.module.setting.R.string.base_account_all_banned_login))
                .setCancel(getString(com.jallalia.module.setting.R.string.setting_confrim))
                .setConfirm(getString(com.jallalia.module.setting.R.string.bar_title_appeal_list))
                .setConfirmListener { AccountBannedDetailActivity.go(mActivity, createTime, true) }
            ).show(mActivity)
    }

    private fun initTips() {
        val userInfo = UserInfoUtils.getInstance().getUserInfo()
        mPhone = userInfo?.cellphone ?: ""
        val mRegionId: String? = userInfo?.regionId

        // Masks the fourth to seventh characters of a phone with at least 7 characters; for
        // example, "13812345678" is shown as "138****5678". A shorter phone is shown as stored.
        tv_tips.text =
            if (mPhone.isNotEmpty()) {
                "验证码将发到${if (mPhone.length >= 7) mPhone.replaceRange(3, 7, "****") else mPhone}"
            } else {
                // With no phone, codes cannot be requested, and the tip points the user to the
                // other way of verifying.
                verifyCodeBtn.isEnabled = false
                StringUtils.getString(R.string.set_red_pwd_no_phone_other_way)
            }
        mRegionId?.let { verifyCodeBtn.setRegionId(it) }
        verifyCodeBtn.setLimit(mPhone.length)
        verifyCodeBtn.setVerifyPhone(mPhone)
    }


    /**
     * A null or empty message shows nothing. Codes 301 and 302 open a two-button dialog whose text
     * depends on the code, and confirming opens ErroReasonActivity. Every other code, including
     * the default 0, shows the message with its newlines removed in a one-button dialog. For 301
     * and 302 the message itself is not shown.
     */
    private fun showErroDialog(code: Int = 0, erroMsg: String?) {
        if (!erroMsg.isNullOrEmpty()) {
            //去掉\n
            val con = erroMsg.replace("\n", "")
            if (code == 301 || code == 302)
                (
                    ConfirmCancelDialog()
                        .setTitle(getString(com.jallalia.module.login.R.string.login_verification_code_sent_too_frequently))
                        .setContent(
                            if (code == 301) getString(com.jallalia.module.login.R.string.login_no_received_reson) else
                                if (code == 302) getString(com.jallalia.module.login.R.string.login_exceeded_change_login_method) else
                                    ""
                        )
                        .setCancel(getString(com.jallalia.module.login.R.string.login_close))
                        .setConfirm(getString(com.jallalia.module.login.R.string.login_check_the_reason))
                        .setConfirmListener { AnkoInternals.internalStartActivity(mActivity, ErroReasonActivity::class.java, emptyArray()) }
                ).show(mActivity)
            else ConfirmDialog().setTitle(con).setConfirm(getString(com.jallalia.module.login.R.string.txt_ok)).setOutCancel(false).show(fragmentManager)
        }
    }
}
