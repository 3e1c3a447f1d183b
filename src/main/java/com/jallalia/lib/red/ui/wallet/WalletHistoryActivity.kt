/*
 * Menu screen with two items: one opens the bill list and the other opens the red detail screen.
 * It has nothing to load, so initEventAndData is left empty.
 */
package com.jallalia.lib.red.ui.wallet

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.bill.BillListActivity
import com.jallalia.lib.red.ui.wallet.red.WalletRedDetailActivity
import com.jallalia.lib.widget.CusUserItem
import org.jetbrains.anko.startActivity

class WalletHistoryActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_wallet_history
    }

    override fun initViewClick() {

        // Each item only starts its screen and passes no extras.
        findViewById<CusUserItem>(R.id.item_bill).setOnClickListener {
            startActivity<BillListActivity>()
        }

        findViewById<CusUserItem>(R.id.item_red).setOnClickListener {
            startActivity<WalletRedDetailActivity>()
        }
    }

    override fun initEventAndData() {
    }
}
