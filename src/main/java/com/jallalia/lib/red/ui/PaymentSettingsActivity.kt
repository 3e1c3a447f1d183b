/*
 * Settings screen for the payment password and the Alipay and credit-card payout details. All four
 * entries first require a non-empty cellphone on the current user; without one, a dialog offers
 * navigation to the personal page instead. The two payout entries are shown only when the wallet
 * config marks them open. The password entry's label and the retrieve option follow whether a pay
 * password is set.
 */
package com.jallalia.lib.red.ui

import android.view.View
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetCreditCardDataActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayDataActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.activity_payment_settings.*
import org.jetbrains.anko.startActivity

/**
 * 支付宝收款码、信用卡设置（支付宝收款码设置）
 */
class PaymentSettingsActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_payment_settings

    override fun initUI() {
        super.initUI()
        // Opens the same password screen as the retrieve entry, but without the retrieve extra.
        item_modify_pwd.setOnDebouncedClickListener {
            if (!UserInfoUtils.getInstance().userInfo?.cellphone.isNullOrEmpty()) {
                startActivity<SetPayPwdActivity>()
            } else {
                showForcePasswordSettingDialog()
            }
        }

        item_retrieve_pay_pwd.setOnDebouncedClickListener {
            if (!UserInfoUtils.getInstance().userInfo?.cellphone.isNullOrEmpty()) {
                // Passes a retrieve extra set to true; otherwise it targets the same screen as the
                // modify entry.
                startActivity<SetPayPwdActivity>("retrieve" to true)
            } else {
                showForcePasswordSettingDialog()
            }
        }

        item_set_alipay_info.setOnDebouncedClickListener {
            if (!UserInfoUtils.getInstance().userInfo?.cellphone.isNullOrEmpty()) {
                startActivity<SetPayDataActivity>()
            } else {
                showForcePasswordSettingDialog()
            }
        }

        item_set_creditcard_info.setOnDebouncedClickListener {
            if (!UserInfoUtils.getInstance().userInfo?.cellphone.isNullOrEmpty()) {
                startActivity<SetCreditCardDataActivity>()
            } else {
                showForcePasswordSettingDialog()
            }
        }

        // Read once from the LiveData's current value rather than observed, so if the config is
        // not loaded yet, both payout entries stay hidden.
        val config = (WalletInfoUtilsV2.getInstance().walletConfigV2LiveData.value)?.paymentConfig?.config

        // An entry is visible only when its config block exists and isOpen is true. For example,
        // alipay open with creditcard null shows only the Alipay entry.
        item_set_alipay_info.visibility = if (config != null && config.alipay != null && config.alipay!!.isOpen) View.VISIBLE else View.GONE
        item_set_creditcard_info.visibility = if (config != null && config.creditcard != null && config.creditcard!!.isOpen) View.VISIBLE else View.GONE

    }

    override fun initEventAndData() {
        // Observed with this activity as owner, so the label updates each time the flag changes:
        // true means modify and shows retrieve, false means set and hides it.
        WalletInfoUtilsV2.getInstance().hasSetPayPasswordLiveData.observe(this) {
            if (it) {
                item_modify_pwd.setField("修改支付密码")
                item_retrieve_pay_pwd.visible()
            } else {
                item_modify_pwd.setField("设置支付密码")
                item_retrieve_pay_pwd.gone()
            }
        }
    }

    private fun showForcePasswordSettingDialog() {
        ConfirmDialog()
                .setTitle(getString(R.string.red_nophone_alert_title))
                .setContent(getString(R.string.red_nophone_alert_content))
                .setConfirm(getString(R.string.red_nophone_alert_confirm))
                .setConfirmListener { startSetCellPhoneActivity() }
                .setOutCancel(false)
                .show(supportFragmentManager)
    }

    private fun startSetCellPhoneActivity() =
            AroUtils.get("/user/personal").navigation()

}
