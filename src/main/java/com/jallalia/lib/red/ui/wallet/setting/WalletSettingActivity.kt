/*
 * Shows the wallet settings screen, where one item opens the set-pay-password screen and the other
 * opens the retrieve-password screen. The first UI build and every resume call initItem. It asks
 * JrWalletInfoUtils whether a pay password exists, relabels the first item to match, and shows the
 * retrieve item only when one exists.
 */
package com.jallalia.lib.red.ui.wallet.setting

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.findpwd.FindPwdActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.lib.widget.CusUserItem
import org.jetbrains.anko.startActivity

class WalletSettingActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_wallet_setting

    override fun initEventAndData() {

    }

    override fun initUI() {
        super.initUI()
        initItem()
        findViewById<CusUserItem>(R.id.item_pay_pwd).setOnDebouncedClickListener {
            startActivity<SetPayPwdActivity>()
        }

        findViewById<CusUserItem>(R.id.retrieve_pay_pwd).setOnDebouncedClickListener {
            startActivity<FindPwdActivity>()
        }

    }

    /**
     * Runs initItem again so that a password set in an opened screen is reflected on return.
     */
    override fun onResume() {
        super.onResume()
        initItem()
    }


    private fun initItem(){
        if(JrWalletInfoUtils.getInstance().hasSetPayPwd()){
            findViewById<CusUserItem>(R.id.item_pay_pwd).setField("修改支付密码")
            //如果已经设置支付密码，则显示找回支付密码
            findViewById<CusUserItem>(R.id.retrieve_pay_pwd).visible()
        }else{
            findViewById<CusUserItem>(R.id.item_pay_pwd).setField("设置支付密码")
            findViewById<CusUserItem>(R.id.retrieve_pay_pwd).gone()
        }
    }
}
