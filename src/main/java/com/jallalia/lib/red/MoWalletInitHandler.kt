/*
 * Reacts to a wallet-initialisation result code, logging it first. Code 401 shows the
 * real-name-auth dialog and 201 offers to open the wallet. Code 803 asks for face verification,
 * whose confirm button calls client.authFace(). An accepted success code runs onInit, and any
 * other code does nothing. Dialogs appear only when the top activity is a FragmentActivity.
 */
package com.jallalia.lib.red

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.tencent.mars.xlog.Mloger

class MoWalletInitHandler(
    private val onInit: (() -> Unit)?,
    private val client: WalletClient
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        Mloger.d("MoWallet isMoWalletInit code $code")
        if (code == 401) {
            //isRealAuth
            UserInfoUtils.getInstance().isRealAuthDialog()
        } else if (code == 201) {
            (ActivityUtils.getTopActivity() as? FragmentActivity)?.run {
                ConfirmCancelDialog()
                    .setTitle("您还未开通钱包")
                    .setContent("请到【我】的页面点击【钱包】栏目进行开通")
                    .setConfirm("去开通")
                    .setConfirmListener { AroUtils.goMainActivity(3) }
                    .show(this.supportFragmentManager)
            }

        } else if (code == 803) {
            //需要人脸认证
            (ActivityUtils.getTopActivity() as? FragmentActivity)?.run {
                ConfirmCancelDialog()
                    .setTitle("请先进行人脸验证")
                    .setContent("您在政务互联的实名认证已更新，请先进行人脸验证，为了您的资金安全，验证通过后银行卡需要重新绑定")
                    .setConfirm("去验证")
                    .setConfirmListener { client.authFace() }
                    .show(this.supportFragmentManager)
            }
        } else if (code != 0 && (code == 200 || code == true.toInt())) {
            onInit?.invoke()
        }
    }
}
