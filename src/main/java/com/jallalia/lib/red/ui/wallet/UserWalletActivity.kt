/*
 * Shows the user's wallet balance, reloads it on every start and on pull-to-refresh, and sends
 * action-bar and button taps to certificate deletion, recharge or withdraw. The balance loads
 * through WalletClient.init. Its callback stops the refresh animation, then reads the cached
 * wallet data from WalletInfoUtils or falls back to a zero balance. The balance view is rebuilt
 * from scratch each time in the order reset, append segments, display. Recharge and withdraw both
 * need a passing real-name check and then the view model's VIP check before their screen opens.
 */
package com.jallalia.lib.red.ui.wallet

import android.widget.TextView
import androidx.activity.viewModels
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.ui.wallet.recharge.RechargeActivity
import com.jallalia.lib.red.ui.wallet.withdraw.WithdrawActivity
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.red.viewmodel.MailViewModel
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.utlis.extend.string
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.jetbrains.anko.startActivity
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/wallet/main")
class UserWalletActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_user_wallet

    private val mViewModel: MailViewModel by viewModels()

    override fun initEventAndData() {

        // Until data arrives the amount segment shows asterisks instead of a value; reset comes
        // first so segments from an earlier build are not kept.
        findViewById<BabushkaText>(R.id.btv_balance).reset()
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(
            string(R.string.red_zhyey) + "\n",
            13,
            R.color.white
        )
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(
            "*****",
            30,
            R.color.white,
            1
        )
        findViewById<BabushkaText>(R.id.btv_balance).display()

        // Pull-to-refresh repeats the same two loads as onStart, balance and unread mail count.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getWalletData()

            mViewModel.getMailUnreadCount()
        }
    }


    /**
     * Runs on every return to this screen, so the balance and unread count are reloaded after the
     * recharge or withdraw screens close.
     */
    override fun onStart() {
        super.onStart()
        getWalletData()
        mViewModel.getMailUnreadCount()
    }

    private fun getWalletData() {
        // finishRefresh runs before the branch, so the spinner stops whether the load succeeded or
        // not; a false result shows "0.0" in place of the asterisks.
        WalletClient.getInstance().init(mActivity) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if (it.toBoolean()) {
                val sxWalletData = WalletInfoUtils.getInstance().sXWalletData
                setSXData(sxWalletData!!)
            } else {
                setBalance("0.0")
            }
        }
    }

    /**
     * Builds three segments: a label line at size 14, the amount at size 40, then the unit at size
     * 14; reset clears the old segments so repeated refreshes do not append to them.
     */
    private fun setBalance(price: String) {
        findViewById<BabushkaText>(R.id.btv_balance).reset()
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(
            getString(R.string.red_zhyey) + "\n",
            14,
            R.color.white
        )
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(
            price,
            40,
            R.color.white,
            1
        )
        findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(
            getString(R.string.red_rmb_unit),
            14,
            R.color.white, true
        )
        findViewById<BabushkaText>(R.id.btv_balance).display()
    }

    private fun setSXData(it: BeanSXWalletInfo) {
        // The shown amount is whatever RedUtils.getRealAmountByTwo returns for the raw balance.
        setBalance(
            RedUtils.getRealAmountByTwo(it.balance)
        )
    }

    override fun initUI() {

    }

    override fun initViewClick() {

        findViewById<CusActionBar>(R.id.cusActionBar).getMore().setOnClickListener {
            SecondConfirmDialog().setTitle(getString(R.string.red_dialog_title_del_cer))
                .setConfirm(getString(R.string.red_dialog_del_cer))
                .setConfirmListener {
                    // Deletion runs only from the dialog's confirm listener, never straight from
                    // the tap.
                    WalletClient.getInstance().deleteCer(mActivity)
                }.show(mActivity)
        }


        findViewById<TextView>(R.id.tv_recharge).setOnClickListener {
            // If the real-name check fails the tap ends here and the VIP check is not reached.
            if (!WalletInfoUtils.getInstance().isHavRealNameAuth(mActivity)) {
                return@setOnClickListener
            }
            // The recharge screen opens only from the callback passed to checkVipPermission.
            mViewModel.checkVipPermission(this) {
                startActivity<RechargeActivity>()
            }
        }

        findViewById<TextView>(R.id.tv_withdraw).setOnClickListener {
            if (!WalletInfoUtils.getInstance().isHavRealNameAuth(mActivity)) {
                return@setOnClickListener
            }
            mViewModel.checkVipPermission(this) {
                startActivity<WithdrawActivity>()
            }
        }

    }

}
