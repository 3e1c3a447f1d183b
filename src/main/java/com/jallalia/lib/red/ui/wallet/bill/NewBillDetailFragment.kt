/*
 * Shows the detail screen for one wallet bill or transfer as a coloured amount header above a list
 * of label/value rows. Arguments from newInstance are read in initEventAndData, which either asks
 * the presenter for server data by order id or renders the bill it was given. Both render methods
 * clear the shared items list, fill it through helper methods chosen by wallet type, transaction
 * type and status, and then call setItemViews to build the rows. Rows are matched by their label
 * text, so the order-number row is found by comparing strings, both for click-to-copy and for the
 * remark check in initIncomeStatus.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_bill_detail_new.*

@RequiresPresenter(NewBillPresenter::class)
class NewBillDetailFragment : BaseMVPFragment<NewBillPresenter>(), NewBillContract.View {

    companion object {
        /**
         * Packs the arguments under the keys that initEventAndData reads back. The bill goes in as
         * a Serializable, so BeanSxBill must be serializable. Either the bill or the transfer id
         * may be null, but if both are null the screen loads nothing.
         */
        fun newInstance(
            walletType: Int,
            type: Int,
            beanBill: BeanSxBill?,
            transferId: String?,
            childType: Int?
        ): NewBillDetailFragment {
            val recordDetailFragment = NewBillDetailFragment()
            val bundle = Bundle()
            bundle.run {
                putInt("extraValue", walletType)
                putInt("extraType", type)
                putSerializable("extraData", beanBill)
                putString("extraId", transferId)
                // The child type is stored only when it is given, so a missing key later reads
                // back as null and makes initEventAndData derive the child type from the bill.
                childType?.let { putInt("extraStatus", it) }
            }
            recordDetailFragment.arguments = bundle
            return recordDetailFragment
        }
    }

    /**
     * 钱包的类型
     */
    private var mWalletType: Int = 0

    // Set from the arguments and passed to renderSxBill when no network request is needed; it is
    // also the source of the order id when none was passed in.
    private var mBeanBill: BeanSxBill? = null

    // Label/value rows in display order, shared by every render helper. A value may be null (a
    // missing remark or nickname, for example). Each render method clears the list before
    // refilling it, and setItemViews turns the list into views.
    private val items = ArrayList<Pair<String, String?>>()

    // Besides income (1) and spending (2), the value 3 selects the withdrawal branch in
    // renderSxBill; initEventAndData sets it when the child type is 5. Any other value makes
    // renderSxBill show no rows.
    private var mType: Int? = 0 //交易类型 收入-1 支出-2
    // Picks how the screen gets its data: 2, 4 and 5 request data from the presenter, 6 selects
    // the balance layout in renderSxBill, and anything else renders the passed bill directly.
    private var mChildType: Int? = null //子类型 码上的
    // Id sent to the presenter. It falls back to the bill's request id, or to an empty string.
    private var mOrderId: String? = null //订单ID

    override fun getContentViewId(): Int {
        return R.layout.fragment_bill_detail_new
    }

    // Reads each argument in a nested chain. Because plain let is used rather than ?.let, every
    // block still runs when a value is missing, and only the is-checks decide what happens. If
    // wallet type or transaction type is absent or not an Int, the method does nothing and the
    // screen stays empty.
    override fun initEventAndData() {
        arguments?.get("extraValue").let {
            if (it is Int) {
                mWalletType = it
                arguments?.get("extraType").let { type ->
                    if (type is Int) {
                        mType = type
                        arguments?.get("extraData").let { data ->
                            mBeanBill = if (data is BeanSxBill) {
                                data
                            } else {
                                null
                            }
                            arguments?.get("extraId").let { id ->
                                mOrderId = if (id is String) {
                                    id
                                } else {
                                    null
                                }
                                arguments?.get("extraStatus").let { status ->
                                    mChildType = if (status is Int) {
                                        status
                                    } else {
                                        null
                                    }
                                    // The child type is derived from the bill only when the caller
                                    // did not supply one. The non-null assertion on mType holds
                                    // here because it was just set from an Int.
                                    if (mBeanBill != null && mChildType == null) {
                                        mChildType =
                                            RedUtils.getSxBillType(mWalletType, mType!!, mBeanBill!!)
                                    }
                                    // With neither a bill nor an id there is nothing to request or
                                    // render, so the method returns and the list stays empty.
                                    if (mBeanBill == null && mOrderId == null) {
                                        return
                                    }
                                    // The order id is resolved before the branch below because the
                                    // presenter calls dereference it with a non-null assertion.
                                    if (mOrderId == null) {
                                        mOrderId = getRequestId(mBeanBill)
                                        if (mOrderId == null) {
                                            mOrderId = ""
                                        }
                                    }
                                    if (mChildType == 2) {
                                        presenter.getSXBillData(mOrderId!!, mChildType, mWalletType)
                                    } else if (mChildType == 4) {
                                        presenter.getSXBillData(mOrderId!!, mChildType, mWalletType)
                                    } else if (mChildType == 5) {
                                        // Child type 5 is shown as a withdrawal, so the
                                        // transaction type is forced to 3 before the request;
                                        // later rendering relies on this to choose
                                        // showWithDrawRecord.
                                        mType = 3
                                        presenter.getSXBillData(mOrderId!!, mChildType, mWalletType)
                                    } else {
                                        // For every other child type no request is made; the bill
                                        // passed in is rendered as it is, and nothing is shown if
                                        // it is null.
                                        mBeanBill?.let { it1 ->
                                            renderSxBill(it1)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 转账的详情
     */
    override fun renderSxTransfer(data: BeanSxTransferInfo) {
        // The header is built as three styled segments: the sign, then the amount ending in a
        // newline so that the status sits on its own line, then the status. reset runs first so
        // each render starts a fresh segment sequence, and display runs after the last append.
        btv_balance.reset()
        btv_balance.setAutoBabushaText(
            if (mType == 1) {
                "+"
            } else {
                "-"
            },
            30,
            R.color.theme_text_color,
            Typeface.BOLD
        )

        btv_balance.setAutoBabushaText(
            "${RedUtils.getRealAmountByTwo(data.amount)}\n",
            40,
            R.color.theme_text_color,
            Typeface.BOLD
        )

        // Wallet type 0 maps the server order status to a label; any other wallet type always
        // shows the fixed success text, since a balance transfer counts as complete.
        btv_balance.setAutoBabushaText(
            if (mWalletType == 0) {
                RedUtils.getBillStatus(data.orderStatus)
            } else {
                //余额转账就是成功了
                "成功"
            },
            16,
            R.color.black
        )
        btv_balance.display()

        // The rows are rebuilt from scratch. The common rows (type, pay way, time, order number)
        // come first, then the wallet-specific rows added by the show helpers.
        items.clear()
        items.add(
            Pair(
                getString(R.string.red_bill_type),
                if (mType == 1)
                    string(R.string.red_bill_income)
                else
                    string(R.string.red_bill_spending)
            )
        )

        items.add(Pair(getString(R.string.red_bill_pay_way), getString(R.string.red_bill_balance)))
        // The completion time is preferred; the creation time is used only when the completion
        // time is empty or null.
        if (!TextUtils.isEmpty(data.completeDatetime)) {
            items.add(Pair(getString(R.string.red_bill_time), data.completeDatetime))
        } else {
            items.add(Pair(getString(R.string.red_bill_time), data.createTime))
        }
        // Uses the same rule as bill rows: a non-empty new request id wins over the old numeric
        // id.
        items.add(
            Pair(
                getString(R.string.red_bill_no),
                getRequestId(data.requestId.toString(), data.newRequestId)
            )
        )

        // Only wallet type 1 gets a balance row, and it comes before the status-specific rows.
        if (mWalletType == 1) {
            items.add(Pair("余额", RedUtils.getRealAmountByTwo(data.balance)))
        }
        // Wallet types other than 0 and 1 get only the common rows.
        when (mWalletType) {
            0 -> {
                showTransInfo(RedUtils.getTransferStatus(data.orderStatus), data)
            }
            1 -> {
                showMoTransInfo(RedUtils.getMoTransferStatus(data.statusCode), data)
            }
        }

        setItemViews()

    }

    // For anything other than incoming (mType not 1, including null), the remark is a fixed
    // transfer label, shown with the payee and the sender. For incoming transfers the rows depend
    // on the mapped status: 1 shows remark, payee and sender; 6 and 7 also add the refund reason;
    // any other status adds no rows here.
    private fun showMoTransInfo(orderStatus: Int, data: BeanSxTransferInfo) {
        if (mType == null || mType != 1) {
            items.add(
                Pair(
                    getString(R.string.red_bill_remark),
                    "转账"
                )
            )
            items.add(
                Pair(
                    getString(R.string.red_bill_payee),
                    data.receiverNickName
                )
            )
            items.add(
                Pair(
                    getString(R.string.red_bill_transfer_person),
                    data.senderNickName
                )
            )

        } else {
            when (orderStatus) {
                1 -> {
                    items.add(
                        Pair(
                            getString(R.string.red_bill_remark),
                            data.remark
                        )
                    )
                    items.add(
                        Pair(
                            getString(R.string.red_bill_payee),
                            data.receiverNickName
                        )
                    )
                    items.add(
                        Pair(
                            getString(R.string.red_bill_transfer_person),
                            data.senderNickName
                        )
                    )
                }
                6 -> {
                    items.add(
                        Pair(
                            getString(R.string.red_bill_remark),
                            data.remark
                        )
                    )
                    items.add(
                        Pair(
                            getString(R.string.red_bill_payee),
                            data.receiverNickName
                        )
                    )
                    items.add(
                        Pair(
                            getString(R.string.red_bill_transfer_person),
                            data.senderNickName
                        )
                    )
                    items.add(
                        Pair(
                            getString(R.string.red_bill_transfer_refund_reason),
                            data.reason
                        )
                    )
                }
                7 -> {
                    items.add(
                        Pair(
                            getString(R.string.red_bill_remark),
                            data.remark
                        )
                    )
                    items.add(
                        Pair(
                            getString(R.string.red_bill_payee),
                            data.receiverNickName
                        )
                    )
                    items.add(
                        Pair(
                            getString(R.string.red_bill_transfer_person),
                            data.senderNickName
                        )
                    )
                    items.add(
                        Pair(
                            getString(R.string.red_bill_transfer_refund_reason),
                            data.reason
                        )
                    )
                }
            }
        }

    }

    // The rows depend only on the mapped transfer status: 6 and 7 show a refund remark and the
    // payee, with different refund-reason texts; 1 shows the received remark, then the payee when
    // outgoing or the sender when incoming. Any other status adds nothing, so only the common rows
    // remain. Names go through RedUtils.showName, which takes both the nickname and the real name.
    private fun showTransInfo(
        orderStatus: Int,
        data: BeanSxTransferInfo
    ) {
        when (orderStatus) {
            6 -> {
                items.add(
                    Pair(
                        getString(R.string.red_bill_remark),
                        getString(R.string.red_transfer_refund)
                    )
                )
                items.add(
                    Pair(
                        getString(R.string.red_bill_payee),
                        RedUtils.showName(data.receiverNickName, data.receiverRealName)
                    )
                )
                items.add(
                    Pair(
                        getString(R.string.red_bill_transfer_refund_reason),
                        getString(R.string.red_bill_transfer_refund_payee)
                    )
                )
            }
            7 -> {
                items.add(
                    Pair(
                        getString(R.string.red_bill_remark),
                        getString(R.string.red_transfer_refund)
                    )
                )
                items.add(
                    Pair(
                        getString(R.string.red_bill_payee),
                        RedUtils.showName(data.receiverNickName, data.receiverRealName)
                    )
                )
                items.add(
                    Pair(
                        getString(R.string.red_bill_transfer_refund_reason),
                        getString(R.string.red_bill_transfer_refund_outtime)
                    )
                )
            }
            1 -> {
                items.add(
                    Pair(
                        getString(R.string.red_bill_remark),
                        getString(R.string.red_bill_transfer_receive)
                    )
                )

                if (mType != 1) {
                    items.add(
                        Pair(
                            getString(R.string.red_bill_payee),
                            RedUtils.showName(data.receiverNickName, data.receiverRealName)
                        )
                    )
                } else {
                    items.add(
                        Pair(
                            getString(R.string.red_bill_transfer_person),
                            RedUtils.showName(data.senderNickName, data.senderRealName)
                        )
                    )
                }
            }
        }
    }

    // Builds the header the same way as renderSxTransfer but with smaller sizes (20/30/16 against
    // 30/40/16) and a different colour. For wallet types other than 0 the raw orderStatus is shown
    // as the status text.
    override fun renderSxBill(bean: BeanSxBill) {
        Mloger.d("()($bean)((  $mType")
        btv_balance.reset()
        btv_balance.setAutoBabushaText(
            if (mType == 1) {
                "+"
            } else {
                "-"
            },
            20,
            R.color.gray_23242B,
            Typeface.BOLD
        )

        btv_balance.setAutoBabushaText(
            "${RedUtils.getRealAmountByTwo(bean.amount)}\n",
            30,
            R.color.gray_23242B,
            Typeface.BOLD
        )

        btv_balance.setAutoBabushaText(
            if (mWalletType == 0) {
                RedUtils.getBillStatus(bean.orderStatus)
            } else {
                bean.orderStatus
            },
            16,
            R.color.black
        )
        btv_balance.display()


        items.clear()
        // Child type 6 always uses the balance layout whatever the transaction type; otherwise the
        // transaction type selects income, spending or withdrawal rows.
        if (mChildType != 6) {
            when (mType) {
                //收入
                1 -> {
                    initIncomeStatus(bean)
                }
                //支出
                2 -> {
                    items.add(Pair(getString(R.string.red_bill_type), string(R.string.red_bill_spending)))
                    when (mWalletType) {
                        //码上钱包
                        0 -> {
                            // For wallet type 0 the pay-way row appears only when paymentType is
                            // set. Exactly "BALANCE" shows the balance label, and any other
                            // non-empty value shows bank card, so "WECHAT" would be labelled bank
                            // card.
                            if (!TextUtils.isEmpty(bean.paymentType)) {
                                items.add(
                                    Pair(
                                        getString(R.string.red_bill_pay_way),
                                        getString(
                                            when {
                                                bean.paymentType == "BALANCE" -> R.string.red_bill_balance
                                                else -> R.string.red_bill_bank_card
                                            }
                                        )
                                    )
                                )
                            }
                        }
                        //魔钱包
                        1 -> {
                            items.add(Pair(getString(R.string.red_bill_pay_way), getString(R.string.red_bill_balance)))
                        }
                        else -> {}
                    }

                    items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                    items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
                    items.add(Pair("余额", RedUtils.getRealAmountByTwo(bean.balance)))
                    // getRemark can return null, so the remark falls back to an empty string here.
                    items.add(Pair(getString(R.string.red_bill_remark), getRemark(bean) ?: ""))
                }

                //提现
                3 -> {
                    showWithDrawRecord(bean)
                }
            }
        } else {
            initBalance(bean)
        }
        setItemViews()
    }

    // Wallet type 0 builds the remark from the trade type, sub-type and payment object; wallet
    // type 1 uses the bill's own remark; any other wallet type gets a fixed fallback label. A null
    // result is allowed, and callers decide whether to replace it with an empty string.
    private fun getRemark(bean: BeanSxBill): String? {
        return when (mWalletType) {
            //码上钱包
            0 -> RedUtils.getSxTitle(bean.tradeType, bean.tradeSubType, bean.paymentObject)
            //魔钱包
            1 -> {
                bean.remark
            }
            else -> "其他"
        }
    }

    // Row layout for child type 6. It uses the creation time instead of the completion time, and
    // always adds a balance and a remark row, with a null title shown as empty.
    private fun initBalance(bean: BeanSxBill) {
        items.add(
            Pair(
                getString(R.string.red_bill_type),
                string(
                    if (mType == 1) {
                        R.string.red_bill_income
                    } else {
                        R.string.red_bill_spending
                    }
                )
            )
        )
        items.add(Pair(getString(R.string.red_bill_time), bean.createTime))
        items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))

        // This label comes from the balance string resource, while the other branches label the
        // same amount with a hard-coded text.
        items.add(Pair(string(R.string.red_bill_balance), RedUtils.getRealAmountByTwo(bean.balance)))
        val sxTitle = RedUtils.getSxTitle(bean.tradeType, bean.tradeSubType, bean.paymentObject)
        items.add(Pair(getString(R.string.red_bill_remark), sxTitle ?: ""))
    }

    // Adds the income type row and the wallet-specific rows. Other wallet types get only the type
    // row plus the remark.
    private fun initIncomeStatus(bean: BeanSxBill) {
        items.add(Pair(getString(R.string.red_bill_type), string(R.string.red_bill_income)))
        when (mWalletType) {
            //码上钱包
            0 -> {
                showSxIncome(bean)
            }

            //魔钱包
            1 -> {
                showMoIncome(bean)
            }
        }
        //进行remake的空值判断
        items.firstOrNull { it.first == getString(R.string.red_bill_remark) }
            ?: items.add(Pair(getString(R.string.red_bill_remark), getRemark(bean)))
    }

    // Adds rows according to the mapped trade type. Types 1, 2 and 4 show time and order number; 3
    // also shows the bank name and card number before them, each only if non-empty; any other type
    // shows time, and the order number only if it is non-empty. A balance row is always added
    // last.
    private fun showMoIncome(bean: BeanSxBill) {
        val sxBillTradeType = RedUtils.getSxBillTradeType(mWalletType, bean)
        when (sxBillTradeType) {
            1, 2, 4 -> {
                items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
            }
            3 -> {
                bean.bankName?.run {
                    if (!TextUtils.isEmpty(bean.bankName)) {
                        items.add(
                            Pair(
                                "银行名称",
                                bean.bankName
                            )
                        )
                    }
                }
                bean.bankCardNumber?.run {
                    if (!TextUtils.isEmpty(bean.bankCardNumber)) {
                        items.add(
                            Pair(
                                "银行卡号",
                                bean.bankCardNumber
                            )
                        )
                    }
                }
                items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
            }
            else -> {
                items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                if (!TextUtils.isEmpty(getRequestId(bean))) {
                    items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
                }
            }
        }
        items.add(Pair("余额", RedUtils.getRealAmountByTwo(bean.balance)))
    }


    // Like showMoIncome, but type 3 depends on the withdraw status. Statuses 2 and 3 show time,
    // number and a failure remark; other statuses show bank-card pay way, bank fields when
    // non-empty, then time and number. Types 2 and 4 add a balance pay way. Type 6 adds nothing,
    // so only the type and remark rows appear. No balance row is added in this branch.
    private fun showSxIncome(bean: BeanSxBill) {
        val sxBillTradeType = RedUtils.getSxBillTradeType(mWalletType, bean)
        when (sxBillTradeType) {
            1 -> {
                items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
            }

            3 -> {
                when (RedUtils.getSxWithdrawStatus(
                    mWalletType,
                    bean.orderStatus,
                    bean.statusCode
                )) {
                    2, 3 -> {
                        items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                        items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
                        items.add(Pair(getString(R.string.red_bill_remark), getString(R.string.red_bill_recharge_fail)))
                    }
                    else -> {
                        items.add(
                            Pair(
                                getString(R.string.red_bill_pay_way),
                                getString(R.string.red_bill_bank_card)
                            )
                        )
                        bean.bankName?.run {
                            if (!TextUtils.isEmpty(bean.bankName)) {
                                items.add(
                                    Pair(
                                        getString(R.string.red_bill_recharge_bank),
                                        bean.bankName
                                    )
                                )
                            }
                        }
                        bean.bankCardNumber?.run {
                            if (!TextUtils.isEmpty(bean.bankCardNumber)) {
                                items.add(
                                    Pair(
                                        getString(R.string.red_bill_recharge_card),
                                        bean.bankCardNumber
                                    )
                                )
                            }
                        }
                        items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                        items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
                    }
                }
            }
            2, 4 -> {
                items.add(
                    Pair(
                        getString(R.string.red_bill_pay_way),
                        getString(R.string.red_bill_balance)
                    )
                )
                items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
            }
            6 -> {

            }
            else -> {
                items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
                if (!TextUtils.isEmpty(getRequestId(bean))) {
                    items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
                }
            }
        }
    }

    // Returns an empty string when the bill is null, so callers always get a non-null id.
    private fun getRequestId(bean: BeanSxBill?): String {
        return getRequestId(bean?.requestId?.toString(), bean?.newRequestId)
    }

    // A non-empty newId is returned as is; otherwise the old id, or an empty string when that is
    // null. Example: requestId "123", newId "" gives "123"; newId "A9" gives "A9".
    private fun getRequestId(requestId: String?, newId: String?): String {
        return if (!TextUtils.isEmpty(newId)) {
            newId!!
        } else {
            requestId?.toString() ?: ""
        }
    }

    // Replaces every row view with one styled CusUserItem per pair, in list order. Values are
    // allowed to wrap over several lines.
    private fun setItemViews() {
        llt_content.removeAllViews()
        items.forEach {
            val item = CusUserItem(mActivity)
            item.setFieldColor(R.color.theme_sub_text_color)
            item.setFieldTextSize(DensityUtil.sp2px(mActivity, 14f).toFloat())
            item.setValueTextStyle(Typeface.BOLD)
            item.setValueColor(R.color.theme_text_color)
            item.setArrowVisibility(false)
            item.setField(it.first)
            item.setValue(it.second)
            item.setValueSingleLine(false)
            llt_content.addView(item)
            // Only the order-number row, found by its label text, copies its value to the
            // clipboard when tapped and shows a toast. The lambda captures the pair, so the value
            // copied is the one shown.
            if (it.first == getString(R.string.red_bill_no)) {
                item.setOnClickListener { _ ->
                    ClipboardUtils.copyText(it.second)
                    ToastUtil.showLong(string(R.string.red_bill_order_no_copy_suss))
                }
            }
        }
    }

    // The withdrawal type row is always first. Wallet types other than 0 and 1 show only that row.
    private fun showWithDrawRecord(bean: BeanSxBill) {
        items.add(
            Pair(
                getString(R.string.red_bill_type),
                string(R.string.red_bill_withdraw)
            )
        )
        when (mWalletType) {
            //码上钱包
            0 -> {
                showSxWithdraw(bean)
            }

            //魔钱包
            1 -> {
                showMoWithdraw(bean)
            }
        }
    }

    // The bank-card pay way is always shown; the arrival amount (formatted with the currency unit
    // string), bank and card are added only when the mapped withdraw status is 1. Time and order
    // number always follow.
    private fun showSxWithdraw(bean: BeanSxBill) {
        items.add(
            Pair(
                getString(R.string.red_bill_pay_way),
                getString(R.string.red_bill_bank_card)
            )
        )
        if (RedUtils.getSxWithdrawStatus(mWalletType, bean.orderStatus, bean.statusCode) == 1) {
            items.add(
                Pair(
                    getString(R.string.red_bill_withdraw_actual),
                    getString(R.string.red_rmb_unit_1, RedUtils.getRealAmountByTwo(bean.arrivalAmount))
                )
            )
            items.add(
                Pair(
                    getString(R.string.red_bill_withdraw_bank),
                    bean.bankName
                )
            )
            items.add(
                Pair(
                    getString(R.string.red_bill_withdraw_card),
                    bean.bankCardNumber
                )
            )
        }
        items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
        items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))
    }

    // Status 1 adds the arrival amount. Status 3 adds the channel fee and the amount returned,
    // worked out as amount minus coverAmount before formatting, so amount 10000 with coverAmount
    // 200 passes 9800 to getRealAmountByTwo. Bank, card, time, number, balance and remark rows
    // follow for every status, and the remark value may be null.
    private fun showMoWithdraw(bean: BeanSxBill) {
        when (RedUtils.getSxWithdrawStatus(mWalletType, bean.orderStatus, bean.statusCode)) {
            1 -> {
                items.add(
                    Pair(
                        getString(R.string.red_bill_withdraw_actual),
                        RedUtils.getRealAmountByTwo(bean.arrivalAmount)
                    )
                )
            }
            3 -> {
                items.add(
                    Pair(
                        "扣除支付通道费",
                        RedUtils.getRealAmountByTwo(bean.coverAmount)
                    )
                )
                items.add(
                    Pair(
                        "退回金额",
                        RedUtils.getRealAmountByTwo(bean.amount - bean.coverAmount)
                    )
                )
            }
        }
        items.add(
            Pair(
                getString(R.string.red_bill_withdraw_bank),
                bean.bankName
            )
        )
        items.add(
            Pair(
                getString(R.string.red_bill_withdraw_card),
                bean.bankCardNumber
            )
        )
        items.add(Pair(getString(R.string.red_bill_time), bean.completeTime))
        items.add(Pair(getString(R.string.red_bill_no), getRequestId(bean)))

        items.add(
            Pair(
                "余额", RedUtils.getRealAmountByTwo(bean.balance)
            )
        )
        items.add(
            Pair(
                getString(R.string.red_bill_remark),
                getRemark(bean)
            )
        )
    }

}
