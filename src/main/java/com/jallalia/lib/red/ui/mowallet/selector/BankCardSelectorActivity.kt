/*
 * A popup activity that lists bank cards from the cached wallet config and returns the tapped card
 * to its caller. An intent extra picks recharge mode or withdraw mode, and that mode sets both the
 * title and which bank list is shown. initUI reads the mode, wires the adapter to the shared mData
 * list, then fills it through refreshBankList. The add-card row opens MyBankActivity, and any
 * activity result reloads the wallet config for the current mode and then refreshes the list
 * again.
 */
package com.jallalia.lib.red.ui.mowallet.selector

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.adapter.SelectableBankCardAdapter
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.bank.MyBankActivity
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import kotlinx.android.synthetic.main.dialog_bank_card_picker.*
import org.jetbrains.anko.startActivityForResult

class BankCardSelectorActivity : BasePopupActivity() {

    private val mData = arrayListOf<BeanMoBankCard>()
    private lateinit var mAdapter: SelectableBankCardAdapter
    private var mSelectFromRecharge = false //true-充值卡选择  false-提现卡选择

    override fun getContentViewId(): Int {
        return R.layout.dialog_bank_card_picker
    }

    override fun dialogHeight(): Int? {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun initUI() {
        super.initUI()
        // A missing extra, or one that is not a Boolean, falls back to false, which is withdraw
        // mode.
        mSelectFromRecharge = intent.getExtraStatus() as? Boolean ?: false
        if (mSelectFromRecharge) {
            tv_title.text = "选择支付方式"
        } else {
            tv_title.text = "选择到账银行卡"
        }

        // The adapter holds the same mData instance, so refreshBankList changes it in place and
        // then notifies the adapter.
        mAdapter = SelectableBankCardAdapter(this, mData)
        rv_bank_cards.adapter = mAdapter
        rv_bank_cards.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The tapped card goes back to the caller under the "Bank" extra with result code 99, and
        // the popup then closes.
        mAdapter.mOnClickListener = { bankInfo ->
            val intent = Intent()
            intent.putExtra("Bank", bankInfo)
            setResult(99, intent)
            finish()
        }

        refreshBankList()
    }


    /**
     * Clears mData and refills it from the recharge or withdraw bank list, chosen by mode; a null
     * or empty list leaves it empty. Nothing here runs when the wallet config is null.
     */
    private fun refreshBankList() {
        mData.clear()
        val walletInfo = JrWalletInfoUtils.getInstance().getWalletConfig()
        if (walletInfo != null) {
            if (mSelectFromRecharge) {
                if (walletInfo.rechargeConfig?.bankList != null
                    && walletInfo.rechargeConfig?.bankList!!.isNotEmpty()
                ) {
                    mData.addAll(walletInfo.rechargeConfig!!.bankList!!)
                }
            } else {
                if (walletInfo.withDrawConfig?.bankList != null
                    && walletInfo.withDrawConfig?.bankList!!.isNotEmpty()
                ) {
                    mData.addAll(walletInfo.withDrawConfig!!.bankList!!)
                }
            }
            // With three or more cards the add-card row is hidden; for example, two cards keep it
            // visible.
            if (mData.size >= 3) {
                ll_add_bank_card.gone()
            } else {
                ll_add_bank_card.visible()
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun initEventAndData() {
    }

    override fun initViewClick() {
        super.initViewClick()
        iv_back.setOnDebouncedClickListener {
            finish()
        }

        ll_add_bank_card.setOnDebouncedClickListener {
            // Request code 99 lets onActivityResult react when MyBankActivity returns.
            startActivityForResult<MyBankActivity>(99, "extraType" to 3)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every request and result code. The wallet is initialized first, and the list is
        // refreshed only inside the query callback, after the new config has arrived.
        WalletClient.getInstance().initMoWallet(this) {
            // 1 = recharge config, 2 = withdraw config
            JrWalletInfoUtils.getInstance().queryMoWalletConfig(if (mSelectFromRecharge) 1 else 2) { _, _, _ ->
                refreshBankList()
            }
        }
    }
}
