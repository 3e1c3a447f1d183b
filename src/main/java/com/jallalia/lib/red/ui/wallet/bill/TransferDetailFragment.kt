/*
 * Shows the details of one wallet transfer bill. newInstance stores the bill type, transfer id and
 * QR flag in the fragment arguments. initEventAndData reads them back, labels the bill type, hides
 * some rows and requests the transfer from RedSocketApi. On success the returned BeanTransferInfo
 * goes to renderTransferInfo, which fills the amount, order number, time, remark and counterparty
 * rows, choosing payee or sender by bill type and status.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.os.Bundle
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanTransferInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import kotlinx.android.synthetic.main.fragment_bill_detail.*

class TransferDetailFragment : BaseFragment() {
    //账单类型  1.收入
    private var mType: Int? = null
    //转账Id（账单Id）
    private var mTransferId: String? = null
    //是否为二维码转账
    private var isQr: Int? = null

    companion object {
        /**
         * The keys written here must match the ones read in initEventAndData; isQr defaults to 0,
         * so callers that omit it create the fragment with a QR flag of 0.
         */
        fun newInstance(type: Int, transferId: String, isQr: Int = 0): TransferDetailFragment {
            val bundle = Bundle()
            bundle.putInt("extraType", type)
            bundle.putString("extraData", transferId)
            bundle.putInt("extraStatus", isQr)
            return TransferDetailFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_bill_detail
    }

    override fun initEventAndData() {
        // Each read casts its argument and returns early on a missing or mistyped value, so the
        // rows stay unfilled and no request is sent.
        mType = arguments?.get("extraType") as? Int ?: return
        mTransferId = arguments?.get("extraData") as? String ?: return
        isQr = arguments?.get("extraStatus") as? Int ?: return
        // Types 1, 2 and 3 map to the income, spending and withdrawal labels; any other type shows
        // a single space.
        item_receive.setValue(
                when (mType) {
                    1 -> getString(R.string.red_bill_income)
                    2 -> getString(R.string.red_bill_spending)
                    3 -> getString(R.string.red_bill_withdraw)
                    else -> " "
                }
        )
        // These rows start hidden; renderTransferInfo shows the reason row again only for refunded
        // income.
        item_change.gone()
        item_amount.gone()
        item_reason.gone()
        // The non-null assertions hold because the early returns above have already assigned both
        // fields.
        getTransferDetail(mTransferId!!, isQr!!)
    }

    private fun renderTransferInfo(info: BeanTransferInfo) {
        // Clearing first keeps a second render from appending segments after the old ones; the
        // sign, the amount formatted by getRealAmountByTwo with a trailing newline, and the
        // success text are added as separately styled segments before display.
        btv_balance.reset()
        // Only income (type 1) gets a plus sign; spending, withdrawal and unknown types all show a
        // minus.
        btv_balance.setAutoBabushaText(if(mType == 1) "+" else "-", 20, R.color.gray_23242B, 1)
        btv_balance.setAutoBabushaText("${RedUtils.getRealAmountByTwo(info.amount)}\n", 30, R.color.gray_23242B, 1)
        btv_balance.setAutoBabushaText(getString(R.string.txt_suss), 16, R.color.black)
        btv_balance.display()
        item_way.setValue(getString(R.string.red_bill_balance))
        item_order.setValue(info.transferId)
        item_time.setValue(TimeUtils.millis2String(info.createTime))
        item_man.visible()
        item_reason.gone()
        // For every bill type other than 1 the counterparty row names the receiver as payee, and
        // the remark depends on the QR flag.
        if(mType != 1) {
            item_remark.setValue(if (isQr.toBoolean()) getString(R.string.red_bill_scan) else getString(R.string.red_transfer))
            item_man.setField(getString(R.string.red_bill_payee))
            item_man.setValue(RedUtils.showName(info.receiverNickName, info.receiverRealName))
        } else {
            // Statuses 6 and 7 both mark a refund and still name the receiver as payee; they
            // differ only in the reason text. Any other status is treated as a received transfer
            // and names the sender.
            when (info.status) {
                6 -> {
                    item_remark.setValue(getString(R.string.red_transfer_refund))
                    item_reason.visible()
                    item_reason.setField(getString(R.string.red_bill_transfer_refund_reason))
                    item_reason.setValue(getString(R.string.red_bill_transfer_refund_payee))
                    item_man.setField(getString(R.string.red_bill_payee))
                    item_man.setValue(RedUtils.showName(info.receiverNickName, info.receiverRealName))
                }
                7 -> {
                    item_remark.setValue(getString(R.string.red_transfer_refund))
                    item_reason.visible()
                    item_reason.setField(getString(R.string.red_bill_transfer_refund_reason))
                    item_reason.setValue(getString(R.string.red_bill_transfer_refund_outtime))
                    item_man.setField(getString(R.string.red_bill_payee))
                    item_man.setValue(RedUtils.showName(info.receiverNickName, info.receiverRealName))
                }
                else -> {
                    item_remark.setValue(if (isQr.toBoolean()) getString(R.string.red_bill_receive) else getString(R.string.red_bill_transfer_receive))
                    item_man.setField(getString(R.string.red_bill_transfer_person))
                    item_man.setValue(RedUtils.showName(info.senderNickName, info.senderRealName))
                }
            }
        }
        // The listener is set again on each render, so copying uses the id from the latest result.
        item_order.setOnClickListener {
            ClipboardUtils.copyText(info.transferId)
            ToastUtil.showLong(string(R.string.red_bill_order_no_copy_suss))
        }
    }

    /**
     * 转账详情
     */
    private fun getTransferDetail(orderNo: String, isQr: Int = 0) {
        // A failure only shows the returned message; a success with a null body renders nothing,
        // leaving the rows as initEventAndData set them.
        RedSocketApi.getTransferDetail(orderNo, isQr.toBoolean())
            .setOnFail_2 { _, errMsg, _ ->
                ToastUtil.showShort(errMsg)
            }
            .setOnSuss_2 { info: BeanTransferInfo?, msg: String ->
                info?.run {
                    renderTransferInfo(this)
                }
            }
    }
}
