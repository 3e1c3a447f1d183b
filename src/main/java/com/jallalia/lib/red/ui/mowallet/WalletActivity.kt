/*
 * Shows the wallet home screen. Its balance starts masked and is redrawn by getWalletData each
 * time the activity starts or the user pulls to refresh. getWalletData asks WalletClientV2 to load
 * the wallet, then reads the result from the WalletInfoUtilsV2 singleton, which also supplies the
 * recharge and withdraw tips. The buttons open the bill list or payment settings, or show a
 * one-button confirm dialog.
 */
package com.jallalia.lib.red.ui.mowallet

import android.widget.TextView
import androidx.activity.viewModels
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.ui.PaymentSettingsActivity
import com.jallalia.lib.red.ui.wallet.bill.BillListActivity
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.red.viewmodel.MailViewModel
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.jetbrains.anko.startActivity
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 钱包首页
 */
@Route(path = "/mo/wallet/")
class WalletActivity : BaseActivity() {

    private val mViewModel by viewModels<MailViewModel>()

    private var isWalletLoaded: Boolean = false

    override fun getContentViewId(): Int {
        return R.layout.activity_mo_wallet
    }

    override fun initUI() {

    }

    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar).getMore().setOnClickListener {
            startActivity<BillListActivity>()
        }
        findViewById<TextView>(R.id.tv_recharge).setOnDebouncedClickListener {
            val data = WalletInfoUtilsV2.getInstance().walletData
            // The tip comes from the last cached wallet data; when nothing is cached or the tip is
            // null, a fixed fallback message is shown.
            val msg = data?.rechargeTip ?: "请联系充值助理"
            showConfirmDialog(msg)
        }
        findViewById<TextView>(R.id.tv_withdraw).setOnDebouncedClickListener {
            val data = WalletInfoUtilsV2.getInstance().walletData
            // This uses the same fallback text as recharge, so both buttons show one message until
            // wallet data is loaded.
            val msg = data?.withdrawTip ?: "请联系充值助理"
            showConfirmDialog(msg)
        }
        findViewById<TextView>(R.id.tv_pwd_set).setOnDebouncedClickListener {
            startActivity<PaymentSettingsActivity>()
        }
    }

    /**
     * Builds a dialog with a fixed title and one confirm button, and shows it through the
     * activity's fragment manager.
     */
    private fun showConfirmDialog(msg: String){
        ConfirmDialog().setTitle("提示")
            .setContent(msg)
            .setConfirm(getString(R.string.txt_confirm))
            .show(supportFragmentManager)
    }

    override fun initEventAndData() {
        // The initial label is a caption line in size-14 text followed by a masked amount in
        // size-40 text.
        findViewById<BabushkaText>(R.id.btv_balance).reset()
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(string(R.string.red_zhyey) + "\n", 14, R.color.white)
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText("*****", 40, R.color.white, 1)
        findViewById<BabushkaText>(R.id.btv_balance).display()

        // A pull-to-refresh reloads the wallet and also asks the view model for the unread mail
        // count.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getWalletData()
            mViewModel.getMailUnreadCount()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so returning from another screen reloads the balance.
        getWalletData()
    }

    override fun onResume() {
        super.onResume()
        WalletInfoUtilsV2.getInstance().queryWalletConfig { config, code, msg ->

        }
    }

    private fun getWalletData() {
        // isWalletLoaded stays false until setData runs after a successful load.
        isWalletLoaded = false
        WalletClientV2.getInstance().initWallet {
            // The refresh indicator is finished on both success and failure.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if (toBoolean(it)) {
                // toBoolean(it) decides success; the wallet data is then read from the cache, not
                // from the callback.
                setData(WalletInfoUtilsV2.getInstance().walletData!!)
            } else {
                setBalance("*****")
                // A failure with code 110 keeps the masked balance and shows no toast; any other
                // failure code also shows a network error toast.
                if (it != 110) {
                    ToastUtil.showLong(getString(R.string.toast_net_error_by_refresh))
                }
            }
        }
    }

    private fun setBalance(price: String) {
        findViewById<BabushkaText>(R.id.btv_balance).reset()
        // The view is rebuilt as a currency sign at size 24 followed by the amount at size 40, in
        // one color.
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText("¥", 24, R.color.color_B0)
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(price, 40, R.color.color_B0, 1)
        findViewById<BabushkaText>(R.id.btv_balance).display()
    }

    private fun setData(walletInfo: BeanWalletInfo) {
        isWalletLoaded = true
        //余额
        val balance = RedUtils.getRealAmountByTwo(walletInfo.totalMoney)
        setBalance(balance)
    }

}
