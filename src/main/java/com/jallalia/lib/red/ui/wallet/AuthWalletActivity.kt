/*
 * Shows a wallet consent screen and, once the user accepts the linked agreements, either hands off
 * to real-name authentication or creates the wallet directly. The stored wallet status is read
 * once in initEventAndData. It sets the title and description, and later the click listener uses
 * it to choose the path. Status 401 opens RealNameAuthActivity and closes this screen. Any other
 * status calls WalletClient.createWallet and opens UserWalletActivity on success.
 */
package com.jallalia.lib.red.ui.wallet

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil

import kotlinx.android.synthetic.main.activity_auth_wallet.*
import org.jetbrains.anko.startActivity

class AuthWalletActivity : BaseActivity() {

    /**
     * Cached wallet status; it stays 0 until initEventAndData runs, and the confirm handler
     * branches on it.
     */
    private var mStatus = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_auth_wallet
    }

    override fun initEventAndData() {
        mStatus = WalletInfoUtils.getInstance().walletStatus
        // Only 201 and 401 replace the texts; any other status keeps whatever the layout defines.
        if (mStatus == 201) {
            cusActionLayout.setTitleText(getString(R.string.red_wallet_up_title))
            tv_w_des.text = getString(R.string.red_wallet_up_des)
        } else if (mStatus == 401) {
            cusActionLayout.setTitleText(getString(R.string.red_wallet_open_title))
            tv_w_des.text = getString(R.string.red_wallet_open_des)
        }
        bt_confirm.isEnabled = true
        // The text is assembled in order between reset and display: a plain lead-in, then two
        // bracketed links that each carry a click handler.
        btv_protocol.reset()
        btv_protocol.setAutoBabushaText(
            getString(R.string.red_wallet_argee),
            14,
            R.color.theme_sub_text_color
        )
        btv_protocol.setAutoBabushaText(
            "《" + getString(R.string.red_wallet_pay_protocol) + "》",
            14,
            R.color.theme_text_color2,
            R.color.white
        ) {
            // Each link opens webAddr plus its own path, with the language parameter appended,
            // titled with the same string shown in the link.
            val url = IntlUtils.appendLanguageParam(HttpCons.webAddr + "/sy-service")
            val title = getString(R.string.red_wallet_pay_protocol)
            AroUtils.goWebDefActivity(url, title)
        }
        btv_protocol.setAutoBabushaText(
            "《" + getString(R.string.red_wallet_pay_policy) + "》",
            14,
            R.color.theme_text_color2,
            R.color.white
        ) {
            val url = IntlUtils.appendLanguageParam(HttpCons.webAddr + "/sy-secret")
            val title = getString(R.string.red_wallet_pay_policy)
            AroUtils.goWebDefActivity(url, title)
        }
        btv_protocol.display()
    }

    override fun initViewClick() {
        bt_confirm.setOnClickListener {
            // The checkbox gates both paths below; unchecked only shows a toast.
            if (!cb_protocol.isChecked) {
                ToastUtil.showLong(getString(R.string.red_wallet_read_des))
                return@setOnClickListener
            }
            if (mStatus == 401) {
                RealNameAuthActivity.go(mActivity)
                // Finishing here means back from the authentication form does not return to this
                // screen.
                finish()
                return@setOnClickListener
            }
            createAuthWallet()
        }
    }

    private fun createAuthWallet() {
        ProgressDialog.getInstance().showPro(mActivity)
        // This overload passes no name or ID number, unlike the call in RealNameAuthActivity. The
        // progress dialog is dismissed first whatever the outcome.
        WalletClient.getInstance().createWallet(mActivity) { isSuccess, msg ->
            ProgressDialog.getInstance().dismiss()
            if (isSuccess) {
                startActivity<UserWalletActivity>()
                finish()
            } else {
                ToastUtil.showLong(msg)
            }
        }
    }

    override fun initUI() {
    }
}
