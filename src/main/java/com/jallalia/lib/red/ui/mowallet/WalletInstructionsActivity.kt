/*
 * Explains wallet opening and requires the user to tick the agreement checkbox before going on.
 * The wallet status is read from JrWalletInfoUtils when data is initialised. On confirm, status
 * 401 leads to real-name authentication and closes this screen. Any other status creates the
 * wallet through WalletClient behind a progress dialog, and on success opens WalletActivity and
 * finishes.
 */
package com.jallalia.lib.red.ui.mowallet

import android.widget.Button
import android.widget.CheckBox
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.ui.wallet.RealNameAuthActivity
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import org.jetbrains.anko.startActivity

/**
 * 钱包开通说明页面
 */
class WalletInstructionsActivity:BaseActivity(){

    private var mStatus = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_wallet_instructions
    }

    override fun initUI() {
        findViewById<CusAppActionLayout>(R.id.cusActionLayout).setTitleText("钱包开通说明")

        findViewById<Button>(R.id.bt_confirm).isEnabled = true
        findViewById<BabushkaText>(R.id.btv_protocol).reset()
        findViewById<BabushkaText>(R.id.btv_protocol).setAutoBabushaText(getString(R.string.red_wallet_argee), 14, R.color.theme_sub_text_color)
        // The agreement name is a clickable segment that opens the agreement page, with a language
        // parameter appended to the web address.
        findViewById<BabushkaText>(R.id.btv_protocol).setAutoBabushaText("《富友银行卡支付服务协议》", 14, R.color.theme_text_color2, R.color.white, click = {
            AroUtils.goWebDefActivity(IntlUtils.appendLanguageParam(HttpCons.webAddr +  "/paymentagreement"), "富友银行卡支付服务协议")
        })
        findViewById<BabushkaText>(R.id.btv_protocol).display()

    }

    override fun initEventAndData() {
        // This is the only assignment of mStatus; the confirm handler branches on this value.
        mStatus = JrWalletInfoUtils.getInstance().walletStatus
    }

    override fun initViewClick() {
        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            // An unchecked agreement stops here with a toast, before any status check or network
            // call.
            if (!findViewById<CheckBox>(R.id.cb_protocol).isChecked) {
                ToastUtil.showLong("请认真阅读并勾选《富友银行卡支付服务协议》")
                return@setOnClickListener
            }
            //如果为待实名。则去实名。否则直接去开通
            if (mStatus == 401) {
                RealNameAuthActivity.go(mActivity)
                finish()
            }else{
                createAuthWallet()
            }

        }
    }

    private fun createAuthWallet() {
        // The dialog is shown before the request and dismissed in the callback on both outcomes.
        ProgressDialog.getInstance().showPro(mActivity)
        WalletClient.getInstance().createMoWallet(mActivity) { success, msg ->
            ProgressDialog.getInstance().dismiss()
            if (success) {
                ToastUtil.showLong("授权成功")
                startActivity<WalletActivity>()
                finish()
            } else {
                // On failure the message from WalletClient is shown, and the user stays here to
                // retry.
                ToastUtil.showLong(msg)
            }
        }
    }


}
