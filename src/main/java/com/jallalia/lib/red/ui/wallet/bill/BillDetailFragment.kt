/*
 * Shows the detail of one bill entry as income, spending or withdrawal. newInstance packs a type
 * code and a BeanBill into the arguments, and initEventAndData reads them back into mType and
 * mBeanBill. It then labels the receive row by type and hides the change, amount and reason rows
 * before calling renderBeanBill. renderBeanBill builds the balance text and fills the detail rows
 * for the type. For withdrawals it also calls getDetail, whose asynchronous success feeds
 * showWithDrawRecord, which may reveal the hidden rows. mType must be set before renderBeanBill
 * runs, because both it and getAmount read it.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.os.Bundle

import com.google.gson.JsonElement
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBill
import com.jallalia.lib.red.bean.BeanWithDrawRecord
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

/**
 * 账单详情 收入，支出，提现
 */
class BillDetailFragment : BaseFragment() {

    /**
     * Type code from "extraType": 1, 2 and 3 pick the income, spending and withdrawal labels and
     * layouts; any other Int leaves the detail rows as the layout defines them.
     */
    private var mType: Int? = null
    private var mBeanBill: BeanBill? = null

    override fun getContentViewId(): Int {
        return R.layout.fragment_bill_detail
    }

    override fun initEventAndData() {
        // The !! throws if the fragment was created without arguments; newInstance always supplies
        // both keys.
        val type = arguments!!.get("extraType")
        val beanBill = arguments!!.get("extraData")

        // If either value has the wrong type, the method returns before touching any view, leaving
        // mType or mBeanBill null and the screen unfilled.
        if (type !is Int) {
            return
        } else {
            mType = type
        }

        if (beanBill !is BeanBill) {
            return
        } else {
            mBeanBill = beanBill
        }

        // An unknown type gets a single space rather than an empty value.
        requireView().findViewById<CusUserItem>(R.id.item_receive).value =
                when (mType) {
                    1 -> {
                        getString(R.string.red_bill_income)
                    }
                    2 -> {
                        getString(R.string.red_bill_spending)
                    }
                    3 -> {
                        getString(R.string.red_bill_withdraw)
                    }
                    else -> {
                        " "
                    }
                }
        // These rows start hidden for every type; only showWithDrawRecord shows them again, once
        // the withdrawal detail arrives.
        gone(requireView().findViewById<CusUserItem>(R.id.item_change))
        gone(requireView().findViewById<CusUserItem>(R.id.item_amount))
        gone(requireView().findViewById<CusUserItem>(R.id.item_reason))
        renderBeanBill(mBeanBill!!)
    }

    private fun renderBeanBill(bean: BeanBill) {
        // The text is built from spans appended in order, so reset clears old spans first: sign at
        // size 30, amount plus a newline at size 40, then status at size 16. display renders them.
        // The sign is "+" only for type 1.
        requireView().findViewById<BabushkaText>(R.id.btv_balance).reset()
        requireView().findViewById<BabushkaText>(R.id.btv_balance)
                .setAutoBabushaText(if (mType == 1) "+" else "-", 30, R.color.theme_text_color, 1)
        // The !! cannot fail here, because initEventAndData returns before this call whenever the
        // type is not an Int.
        requireView().findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(getAmount(bean, mType!!) + "\n", 40, R.color.theme_text_color, 1)
        requireView().findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(bean.status, 16, R.color.black)
        requireView().findViewById<BabushkaText>(R.id.btv_balance).display()
        when (mType) {
            1 -> {
                initIncomeStatus(bean)
            }
            2 -> {
                visible(requireView().findViewById<CusUserItem>(R.id.item_way))
                requireView().findViewById<CusUserItem>(R.id.item_way).value = getString(R.string.red_bill_balance)
                requireView().findViewById<CusUserItem>(R.id.item_remark).value = bean.title
                requireView().findViewById<CusUserItem>(R.id.item_order).value = bean.orderNo
                requireView().findViewById<CusUserItem>(R.id.item_time).value = TimeUtils.millis2String(bean.time)
            }
            3 -> {
                gone(requireView().findViewById<CusUserItem>(R.id.item_remark))
                requireView().findViewById<CusUserItem>(R.id.item_way).value = getString(R.string.red_bill_bank_card)
                requireView().findViewById<CusUserItem>(R.id.item_order).value = bean.orderNo
                requireView().findViewById<CusUserItem>(R.id.item_time).value = TimeUtils.millis2String(bean.time)
                // The request is asynchronous, so the rows filled just above show first and the
                // withdrawal extras appear later, if the request succeeds.
                getDetail(bean.orderNo)
            }
        }
        // The listener is attached for every type, including income entries whose order row
        // initIncomeStatus hides.
        requireView().findViewById<CusUserItem>(R.id.item_order).setOnClickListener {
            ClipboardUtils.copyText(bean.orderNo)
            ToastUtil.showLong(getString(R.string.red_bill_order_no_copy_suss))
        }
    }

    private fun initIncomeStatus(bean: BeanBill) {
        // recordT picks the layout. Code 1 hides the order and way rows, 2 and 4 show the balance
        // as the way, 3 depends on statusT, and any other value hides only the way row.
        when (bean.recordT) {
            1 -> {
                gone(requireView().findViewById<CusUserItem>(R.id.item_order))
                gone(requireView().findViewById<CusUserItem>(R.id.item_way))
                requireView().findViewById<CusUserItem>(R.id.item_remark).value = bean.title
                requireView().findViewById<CusUserItem>(R.id.item_time).value = TimeUtils.millis2String(bean.time)
            }
            2, 4 -> {
                requireView().findViewById<CusUserItem>(R.id.item_way).value = getString(R.string.red_bill_balance)
                requireView().findViewById<CusUserItem>(R.id.item_remark).value = bean.title
                requireView().findViewById<CusUserItem>(R.id.item_order).value = bean.orderNo
                requireView().findViewById<CusUserItem>(R.id.item_time).value = TimeUtils.millis2String(bean.time)
            }
            3 -> {
                // With statusT 1 the way reads as bank card; with any other statusT the way and
                // receive rows are both hidden.
                if (bean.statusT == 1) {
                    requireView().findViewById<CusUserItem>(R.id.item_way).value = getString(R.string.red_bill_bank_card)
                    requireView().findViewById<CusUserItem>(R.id.item_remark).value = bean.title
                    requireView().findViewById<CusUserItem>(R.id.item_order).value = bean.orderNo
                    requireView().findViewById<CusUserItem>(R.id.item_time).value = TimeUtils.millis2String(bean.time)
                } else {
                    gone(requireView().findViewById<CusUserItem>(R.id.item_way))
                    gone(requireView().findViewById<CusUserItem>(R.id.item_receive))
                    requireView().findViewById<CusUserItem>(R.id.item_order).value = bean.orderNo
                    requireView().findViewById<CusUserItem>(R.id.item_remark).value = bean.title

                    requireView().findViewById<CusUserItem>(R.id.item_time).value = TimeUtils.millis2String(bean.time)
                }
            }
            else -> {
                gone(requireView().findViewById<CusUserItem>(R.id.item_way))
                requireView().findViewById<CusUserItem>(R.id.item_remark).value = bean.title
                requireView().findViewById<CusUserItem>(R.id.item_order).value = bean.orderNo
                requireView().findViewById<CusUserItem>(R.id.item_time).value = TimeUtils.millis2String(bean.time)
            }
        }
    }

    /**
     * Withdrawals prefer amountTotal when it is positive and fall back to amount otherwise. For
     * example, amountTotal 0 and amount 500 format 500; every other type always formats amount.
     */
    fun getAmount(bean: BeanBill, type: Int): String {
        return if (type == 3) {
            if (bean.amountTotal > 0) {
                RedUtils.getRealAmountByTwo(bean.amountTotal)
            } else {
                RedUtils.getRealAmountByTwo(bean.amount)
            }
        } else {
            RedUtils.getRealAmountByTwo(bean.amount)
        }
    }

    /**
     * Takes the order number. Success with null data does nothing.
     */
    fun getDetail(on: String) {
        // failures are ignored
        RedSocketApi.getWithdrawDetail(on).setOnFail { code: Int, error: String, dataObj: JsonElement? ->
        }.setOnSuss { t, msg ->
            t?.let {
                // The response can arrive after the view is destroyed, and requireView would then
                // throw, so rendering is skipped.
                if (view != null) showWithDrawRecord(it)
            }
        }
    }

    /**
     * Status 1 shows the arrived amount with its label changed. Status 3 shows the change, the
     * returned amount and the reason. Any other status leaves all three rows hidden.
     */
    private fun showWithDrawRecord(it: BeanWithDrawRecord) {
        when (it.status) {
            1 -> {
                visible(requireView().findViewById<CusUserItem>(R.id.item_amount))
                gone(requireView().findViewById<CusUserItem>(R.id.item_reason))
                requireView().findViewById<CusUserItem>(R.id.item_amount).field = getString(R.string.red_bill_arrive)
                requireView().findViewById<CusUserItem>(R.id.item_amount).value = RedUtils.getRealAmountByTwo(it.actualAmount) + string(R.string.red_rmb_unit)
            }
            3 -> {
                visible(requireView().findViewById<CusUserItem>(R.id.item_change))
                visible(requireView().findViewById<CusUserItem>(R.id.item_amount))
                visible(requireView().findViewById<CusUserItem>(R.id.item_reason))
                requireView().findViewById<CusUserItem>(R.id.item_change).value = RedUtils.getRealAmountByTwo(it.channelRecharge) + string(R.string.red_rmb_unit)
                requireView().findViewById<CusUserItem>(R.id.item_amount).field = getString(R.string.red_bill_return_amount)
                requireView().findViewById<CusUserItem>(R.id.item_amount).value = RedUtils.getRealAmountByTwo(it.backAmount) + string(R.string.red_rmb_unit)
                requireView().findViewById<CusUserItem>(R.id.item_reason).value = it.reason
            }
        }
    }

    companion object {
        /**
         * The keys must match those read in initEventAndData. putSerializable requires BeanBill to
         * be Serializable.
         */
        fun newInstance(type: Int, beanBill: BeanBill): BillDetailFragment {
            val fragment = BillDetailFragment()
            val args = Bundle()
            args.putInt("extraType", type)
            args.putSerializable("extraData", beanBill)
            fragment.arguments = args
            return fragment
        }
    }
}
