/*
 * Shows one bill's detail. It reads the launch extras that the two go overloads write and hands
 * them to a NewBillDetailFragment placed in layoutContent. The overloads differ only in passing a
 * BeanSxBill object under extraData or an order id under extraId. initEventAndData reads both
 * keys, so either one is enough for the fragment to be created.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.content.Context
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSxBill
import org.jetbrains.anko.startActivity

class NewBillDetailActivity : BaseActivity() {

    private var mType: Int = 0
    private var bean: BeanSxBill? = null
    private var isQr: Int? = null

    private var transferId: String? = null

    override fun getContentViewId() = R.layout.activity_new_bill_detail

    override fun initEventAndData() {

        // Without an Int type extra the screen stays empty, because the method returns before any
        // fragment is added.
        mType = (intent.getExtraType() as? Int) ?: return

        bean = intent.getExtraData() as? BeanSxBill
        val transferId = intent.getExtraId() as? String
        val isQr = intent.getExtraStatus() as? Int
        val extraValue = intent.getExtraValue() as Int

        // The fragment-manager lookup stops a recreated activity, whose fragment the framework
        // restores, from stacking a second copy over it.
        if ((bean != null || transferId != null) && supportFragmentManager.findFragmentById(R.id.layoutContent) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.layoutContent,
                            NewBillDetailFragment.newInstance(extraValue, mType, bean, transferId, isQr)).commit()
        }

    }

    @Suppress("NAME_SHADOWING")
    companion object {
        /**
         * childType travels as extraStatus and reaches the fragment as isQr, while walletType
         * travels as extraValue.
         */
        fun go(context: Context, type: Int, obj: BeanSxBill, childType: Int? = null, walletType: Int = 0) {
            context.startActivity<NewBillDetailActivity>(
                    "extraValue" to walletType,
                    "extraType" to type,
                    "extraData" to obj,
                    "extraStatus" to childType
            )
        }

        fun go(context: Context, type: Int, orderId: String, childType: Int, walletType: Int = 0) {

            context.startActivity<NewBillDetailActivity>(
                    "extraValue" to walletType,
                    "extraType" to type,
                    "extraId" to orderId,
                    "extraStatus" to childType
            )
        }
    }
}
