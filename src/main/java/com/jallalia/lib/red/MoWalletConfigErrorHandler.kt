/*
 * Turns wallet-configuration error codes into confirmation dialogs on the top activity. Each
 * dialog has a confirm button that leads to the step needed to continue. Only codes 804, 805 and
 * 806 are handled; any other code does nothing, and the message and JSON payload are never read. A
 * dialog appears only when the top activity is a FragmentActivity, because its
 * supportFragmentManager hosts the dialog; otherwise the call silently does nothing.
 */
package com.jallalia.lib.red

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.JsonElement
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.red.ui.mowallet.bank.MyBankActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import org.jetbrains.anko.startActivity

object MoWalletConfigErrorHandler : (Int, String, JsonElement?) -> Unit {
    override fun invoke(code: Int, errMsg: String, ignore: JsonElement?) {
        when (code) {
            804 -> {
                //未开通钱包
                (ActivityUtils.getTopActivity() as? FragmentActivity)?.run {
                    ConfirmCancelDialog()
                        .setTitle("您还未开通钱包")
                        .setContent("请到【我】的页面点击【钱包】栏目进行开通")
                        .setConfirm("去开通")
                        .setConfirmListener { AroUtils.goMainActivity(3) }
                        .show(this.supportFragmentManager)
                }
            }
            805 -> {
                //未设置支付密码
                (ActivityUtils.getTopActivity() as? FragmentActivity)?.run {
                    ConfirmCancelDialog()
                            .setTitle("请先设置支付密码")
                            .setContent("您还未设置钱包的支付密码，请先设置支付密码")
                            .setConfirm("去设置")
                            .setConfirmListener { startActivity<SetPayPwdActivity>() }
                            .show(this.supportFragmentManager)
                }
            }
            806 -> {
                //未绑定银行卡
                (ActivityUtils.getTopActivity() as? FragmentActivity)?.run {
                    ConfirmCancelDialog()
                            .setTitle("请先绑定银行卡")
                            .setContent("您还未在钱包绑定银行卡，请先绑定银行卡")
                            .setConfirm("去绑定")
                            .setConfirmListener {
                                // Opens the bank card screen with the intent extra extraType set
                                // to 3.
                                startActivity<MyBankActivity>(
                                    "extraType" to 3
                                )
                            }
                            .show(this.supportFragmentManager)
                }
            }
        }
    }

}
