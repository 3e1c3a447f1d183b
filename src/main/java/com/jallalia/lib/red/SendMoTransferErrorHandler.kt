/*
 * Reacts to transfer send errors by code: 802, 805 and 806 each open a confirm dialog on the top
 * activity that leads to opening the wallet, setting a pay password or binding a bank card, and
 * any other code shows the message as a short toast.
 */
package com.jallalia.lib.red

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.JsonElement
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.utlis.ToastUtil

internal object SendMoTransferErrorHandler : (Int, String, JsonElement?) -> Unit {
    override fun invoke(i: Int, errMsg: String, element: JsonElement?) {
        when (i) {
            // The dialog appears only when a top activity exists and is a FragmentActivity,
            // because show needs its supportFragmentManager; otherwise this error produces no
            // feedback.
            802 -> {//	未开通钱包
                ActivityUtils.getTopActivity()
                    ?.let { it as? FragmentActivity }
                    ?.let {
                        // Confirming runs GoToMainFromSendMo, which takes no activity, unlike the
                        // other two branches.
                        ConfirmCancelDialog()
                            .setTitle("您还未开通钱包")
                            .setContent("请到【我】的页面点击【钱包】栏目进行开通")
                            .setConfirm("去开通")
                            .setConfirmListener(GoToMainFromSendMo)
                            .show(it.supportFragmentManager)
                    }
            }

            805 -> {//	未设置支付密码
                ActivityUtils.getTopActivity()
                    ?.let { it as? FragmentActivity }
                    ?.let {
                        // The confirm action gets the same activity that hosts the dialog, so the
                        // pay password screen is opened from it.
                        ConfirmCancelDialog()
                            .setTitle("请先设置支付密码")
                            .setContent("您还未设置钱包的支付密码，请先设置支付密码")
                            .setConfirm("去设置")
                            .setConfirmListener(OpenSetPayPwdActivity(it))
                            .show(it.supportFragmentManager)
                    }
            }

            806 -> {//	未绑定银行卡
                ActivityUtils.getTopActivity()
                    ?.let { it as? FragmentActivity }
                    ?.let {
                        // Confirming runs BindBankCardAction with this activity, which opens the
                        // bank screen with extraType 3.
                        ConfirmCancelDialog()
                            .setTitle("请先绑定银行卡")
                            .setContent("您还未在钱包绑定银行卡，请先绑定银行卡")
                            .setConfirm("去绑定")
                            .setConfirmListener(BindBankCardAction(it))
                            .show(it.supportFragmentManager)
                    }
            }

            else -> {
                // Codes with no dialog, including any unknown code, fall back to a short toast of
                // the server message.
                ToastUtil.showShort(errMsg)
            }
        }
    }
}
