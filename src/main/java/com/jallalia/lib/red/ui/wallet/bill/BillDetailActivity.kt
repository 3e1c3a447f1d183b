/*
 * Opens a transaction detail screen and picks the fragment that fills layoutContent. The two go
 * overloads pass either a BeanBill or a transferId with a QR flag. initEventAndData reads these
 * extras back, then shows TransferDetailFragment when a transferId is available from either
 * source, and BillDetailFragment for a bean without one.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.content.Context
import android.text.TextUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraData
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraStatus
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBill
import org.jetbrains.anko.startActivity

/**
 * 交易详情
 */
class BillDetailActivity : BaseActivity() {

    companion object {
        fun go(context: Context, type: Int, obj: BeanBill) {
            context.startActivity<BillDetailActivity>("extraType" to type, "extraData" to obj)
        }

        fun go(context: Context, type: Int, transferId: String, isQr: Int = 0) {
            context.startActivity<BillDetailActivity>("extraType" to type,
                    "extraId" to transferId, "extraStatus" to isQr)
        }
    }

    private var mType: Int = 0
    private var bean: BeanBill? = null
    private var transferId: String? = null
    private var isQr: Int? = null
    override fun getContentViewId(): Int {
        return R.layout.activity_new_bill_detail
    }

    override fun initEventAndData() {
        // Without an Int type the method returns early and no fragment is added.
        mType = intent.extraType as? Int ?: return
        bean = intent.extraData as? BeanBill
        transferId = intent.extraId as? String
        isQr = intent.extraStatus as? Int
        // Skips adding when a fragment is already present, such as after recreation, so a second
        // one is not stacked on top.
        if (supportFragmentManager.findFragmentById(R.id.layoutContent) != null) return
        if (!TextUtils.isEmpty(transferId) || (bean != null && !TextUtils.isEmpty(bean?.transferId))) {
            // An explicit transferId takes precedence over the bean's.
            var tId = transferId

            if (tId == null) {
                tId = bean!!.transferId
            }
            if (bean != null) {
                // For a bean, type 1 with recordT 8 or type 2 with recordT 3 forces the QR flag to
                // 1; otherwise the passed flag, or 0, is used.
                if (mType == 1 && bean!!.recordT == 8){
                    isQr = 1
                }
                if (mType == 2 && bean!!.recordT == 3){
                    isQr = 1
                }
            }

            supportFragmentManager.beginTransaction()
                    .add(R.id.layoutContent, TransferDetailFragment.newInstance(mType, tId, isQr ?: 0)).commit()
        } else {
            // With neither an id nor a bean, the content area stays empty.
            if (bean != null) {
                supportFragmentManager.beginTransaction()
                        .add(R.id.layoutContent, BillDetailFragment.newInstance(mType, bean!!)).commit()
            }
        }
    }
}
