/*
 * Runs a payment-password flow whose path depends on the navigation argument type. Types 0 and 3
 * go straight to entering a new password twice. Type 1 first sends the current password to the
 * view model through payPwdCheck. A 200 code on pwdCheck then switches to the same new-password
 * steps through viewEmpty. A confirmed new password goes to setOrResetPayPwd, and a true
 * setPwdResult marks the password as set, reinitializes the wallet, shows a toast and finishes the
 * activity.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.RedCons
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.fragment_pay_pwd.*

class PayPwdFragment : BaseFragment() {
    // Scoped to this fragment; its pwdCheck and setPwdResult streams drive every step after the
    // user finishes typing.
    private val mViewModel: WalletViewModel by viewModels()

    // Holds the first new-password entry between the two input steps, and is only read when the
    // confirmation is compared against it.
    private var mFirstPwd: String = ""

    // type 0 means set, 1 change and 3 recover; any other value sets no title and starts neither
    // flow.
    val args: PayPwdFragmentArgs by navArgs()

    override fun getContentViewId() = R.layout.fragment_pay_pwd

    override fun initEventAndData() {
        // Each emission pairs a status code (first) with a message (second); the message is only
        // shown for codes not matched below.
        observe(mViewModel.pwdCheck) {
            when (it.first) {
                // The old password was accepted, so the old field is cleared and hidden and
                // new-password entry starts with fresh listeners from viewEmpty.
                200 -> {
                    tv_tips.text = "请设置新密码"
                    et_old_pwd.setText("")

                    et_pwd.visible()
                    et_old_pwd.gone()
                    KeyBoardUtils.showSoftInput(et_pwd)

                    viewEmpty()
                }

                RedCons.WalletStatus.PASSWORD_ERROR_WITHIN_LIMIT -> {
                    KeyBoardUtils.hideSoftInput(et_old_pwd)
                    et_old_pwd.setText("")
                    // The dialog's callback refocuses the cleared field after 300 ms so the
                    // keyboard comes back for another attempt; nothing is shown if the fragment
                    // has no activity.
                    activity?.let { thisActivity ->
                        WalletClientV2.getInstance().showPaymentPasswordErrorDialog(
                            thisActivity
                        ) {
                            et_old_pwd.postDelayed({
                                et_old_pwd.requestFocus()
                                KeyBoardUtils.showSoftInput(et_old_pwd)
                            }, 300)
                        }
                    }
                }


                // No callback is passed here, so the field stays cleared with the keyboard hidden.
                RedCons.WalletStatus.PASSWORD_ERROR_EXCEED_LIMIT -> {
                    KeyBoardUtils.hideSoftInput(et_old_pwd)
                    et_old_pwd.setText("")
                    activity?.let { thisActivity ->
                        WalletClientV2.getInstance().showPaymentPasswordExceedLimitDialog(
                            thisActivity
                        )
                    }
                }

                else -> {
                    // An empty message produces no toast.
                    if (it.second.isNotEmpty()) {
                        ToastUtil.showShort(it.second)
                    }
                }
            }
        }

        observe(mViewModel.setPwdResult) {
            // A false result is ignored, leaving the confirmation screen as it is.
            if (it) {
                WalletInfoUtilsV2.getInstance().setSetPayPwd(true)
                WalletClientV2.getInstance().initWallet()

                // Types 0 and 3 share the same toast; any other type finishes without one.
                when (args.type) {
                    0 -> ToastUtils.showShort("支付密码设置成功")
                    1 -> ToastUtils.showShort("支付密码修改成功")
                    3 -> ToastUtils.showShort("支付密码设置成功")
                }
                mActivity.finish()
            }
        }
    }

    override fun initUI() {
        super.initUI()

        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)

        // Long-press and text selection are turned off on all three password fields, and any
        // custom selection action mode is removed.
        et_old_pwd.isLongClickable = false
        et_old_pwd.setTextIsSelectable(false)
        et_old_pwd.customSelectionActionModeCallback = null

        et_pwd.isLongClickable = false
        et_pwd.setTextIsSelectable(false)
        et_pwd.customSelectionActionModeCallback = null

        et_confirm_pwd.isLongClickable = false
        et_confirm_pwd.setTextIsSelectable(false)
        et_confirm_pwd.customSelectionActionModeCallback = null

        when (args.type) {
            0 -> {
                cusActionBar.setTitleText("设置支付密码")
                viewEmpty()
            }

            1 -> {
                cusActionBar.setTitleText("修改支付密码")
                viewSet()
            }

            3 -> {
                cusActionBar.setTitleText("找回支付密码")
                viewEmpty()
            }
        }
    }


    // Verification step for type 1: the new-password field is hidden, and the old field gets focus
    // after a 300 ms delay. The finished entry goes to payPwdCheck, and its outcome comes back
    // through the pwdCheck observer.
    private fun viewSet() {
        et_pwd.gone()
        et_pwd.clearFocus()

        et_old_pwd.visible()
        et_old_pwd.postDelayed({
            et_old_pwd.requestFocus()
            KeyBoardUtils.showSoftInput(et_old_pwd)
        }, 300)

        tv_tips.text = "请输入支付密码，以验证身份"

        et_old_pwd.setOnInputListener(object : OnInputListener {
            override fun onInputFinished(content: String?) {
                content?.let {
                    if (it.isEmpty()) {
                        return
                    }
                    mViewModel.payPwdCheck(it)
                }
            }
        })
    }


    // Two-step entry used by types 0 and 3 at start and by type 1 after a 200 check. Each call
    // replaces both input listeners.
    private fun viewEmpty() {
        tv_tips.text = "请设置新密码"

        KeyBoardUtils.showSoftInput(et_pwd)
        et_pwd.setOnInputListener(object : OnInputListener {
            override fun onInputFinished(content: String?) {
                content?.let {
                    if (it.isEmpty()) {
                        return
                    }

                    // Passwords that RedUtils.isEasyPassword flags are refused before being
                    // stored, and the field is cleared for retyping.
                    if (RedUtils.isEasyPassword(it)) {
                        et_pwd.setText("")
                        ToastUtil.showShort("密码过于简单，不可为连续数字或重复数字")
                        return
                    }

                    // Store the first entry, then swap to the confirmation field with an updated
                    // tip.
                    mFirstPwd = it

                    tv_tips.text = "请再次确认新密码"
                    et_pwd.setText("")
                    et_pwd.gone()
                    et_confirm_pwd.visible()
                    KeyBoardUtils.showSoftInput(et_confirm_pwd)
                }
            }
        })

        et_confirm_pwd.setOnInputListener(object : OnInputListener {
            override fun onInputFinished(content: String?) {
                content?.let {
                    if (it.isEmpty()) {
                        return
                    }
                    // On a match the stored entry is checked again, and if it is flagged the flow
                    // goes back to the first field.
                    if (mFirstPwd == it) {
                        if (RedUtils.isEasyPassword(mFirstPwd)) {
                            tv_tips.text = "请再次确认新密码"
                            et_confirm_pwd.setText("")
                            et_confirm_pwd.gone()
                            et_pwd.visible()
                            KeyBoardUtils.showSoftInput(et_pwd)
                            ToastUtil.showShort("密码过于简单，不可为连续数字或重复数字")
                            return
                        }

                        // The result arrives asynchronously through setPwdResult.
                        mViewModel.setOrResetPayPwd(it)
                    } else {
                        // On a mismatch only the confirmation is cleared, so mFirstPwd stays and
                        // the user retypes against the same first entry.
                        et_confirm_pwd.setText("")
                        ToastUtil.showShort("两次输入的密码不一致")
                    }
                }
            }
        })
    }
}
