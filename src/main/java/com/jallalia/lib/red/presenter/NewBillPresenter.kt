/*
 * Loads bill records, yearly-style statistics, record details and deletions for two wallet kinds,
 * selected by walletType 0 or 1, and hands each result to NewBillContract.View. Every public
 * method builds a RedSocketApi request, attaches a fail callback and a success callback, and
 * registers it through addSubscribe. Most fail callbacks render an error through renderBillFail.
 * Success callbacks render the result. Wallet 1 responses arrive as BeanMoRecord or
 * BeanMoTransferDetail and are converted by two private mappers into BeanSxBill or
 * BeanSxTransferInfo, so the view gets the same types for both wallets. Wallet 1 calls need the
 * month argument as two dash-separated numbers, year first and month second.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.bean.BeanMoRecord
import com.jallalia.lib.red.bean.BeanMoTransferDetail
import com.jallalia.lib.red.bean.BeanSXStatistics
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.utlis.TimeUtils

/**
 * Results reach the view only through the callbacks attached to each request. No call depends on
 * another having run first.
 */
class NewBillPresenter : SocketLiveData<NewBillContract.View>() {


    /**
     * Asks for "WEBOX_REDPACKET" totals from the start given by RedUtils.getThreeMonthsBe2() up to
     * the current time, formatted with LOCALE_FORMAT_MOUTH. On failure nothing is rendered, and
     * the view is not told.
     */
    fun getSxWalletRedCount() {
        val current = RedUtils.getThreeMonthsBe2()
        val currentDateString = TimeUtils.millis2String(System.currentTimeMillis(), TimeUtils.LOCALE_FORMAT_MOUTH)
        addSubscribe(
            RedSocketApi.sxStatistics("WEBOX_REDPACKET", startTime = current, endTime = currentDateString)
                .setOnFail { _, _, _ ->

                }
                .setOnSuss { t, _ ->
                    t?.run {
                        // Entries whose direction is neither "INCREASE" nor "DECREASE" are
                        // skipped. If two entries share a direction, the later one overwrites the
                        // earlier one. Both sides are stored in the Increase type.
                        val bean = BeanSXStatistics()
                        // If any entry throws while converting, for example in toLong, the loop
                        // stops there. Whatever was set before that point is still rendered.
                        try {
                            this.forEach {
                                if (it.direction == "INCREASE") {
                                    bean.increase =
                                        BeanSXStatistics.Increase(it.totalAmount, it.totalCount.toLong())
                                } else if (it.direction == "DECREASE") {
                                    bean.decrease =
                                        BeanSXStatistics.Increase(it.totalAmount, it.totalCount.toLong())
                                }
                            }
                        } catch (ex: Exception) {

                        }
                        // Runs only when the response is non-null. A partly filled or empty bean
                        // is still rendered.
                        view.renderRedStatistics(bean)
                    }
                }
        )
    }

    /**
     * A type of 0 means income, sent as 1 or "INCREASE". Any other type means expense, sent as 2
     * or "DECREASE". For wallet 1 the month string is split on "-", and the second part goes in as
     * month and the first as year. A string with no dash, or a non-numeric part, throws before the
     * request is made. The wallet 1 path ignores pageSize.
     */
    fun getSxWalletRedList(walletType: Int, type: Int, page: Int, pageSize: Int, month: String) {
        when (walletType) {
            1 -> {
                addSubscribe(
                    RedSocketApi.moRecordPacketByMonth(
                        month.split("-")[1].toInt(),
                        month.split("-")[0].toInt(),
                        if (type == 0) 1 else 2,
                        page
                    )
                        .setOnFail { _, errMsg, _ ->
                            view.renderBillFail(errMsg)
                        }
                        .setOnSuss { t, _ ->
                            val mapData = t?.recordList?.map {
                                // Each wallet-1 record is converted to BeanSxBill so both wallets
                                // can share the renderSxBillList list view.
                                mapMoRechargeData(it)
                            }?.toMutableList()
                            // Statistics are rendered only for a non-null response. The list that
                            // follows is always rendered, and it is empty when the response or
                            // recordList is null.
                            if (t != null) {
                                view.renderMoRedStatistics(t)
                            }
                            view.renderSxBillList(mapData ?: arrayListOf())
                        }

                )
            }

            // Wallet 0 passes the month string unchanged, along with pageSize. Any walletType
            // other than 0 or 1 sends no request.
            0 -> {

                addSubscribe(
                    RedSocketApi.sxRecordPacketByMonth(
                        month,
                        if (type == 0) "INCREASE" else "DECREASE",
                        page,
                        pageSize
                    )
                        .setOnFail { _, errMsg, _ ->
                            view.renderBillFail(errMsg)
                        }
                        .setOnSuss { t, _ ->
                            view.renderSxBillList((t ?: arrayListOf()))
                        }
                )
            }

        }

    }

    /**
     * The value t selects the list. 3 gives withdrawal or withholding records, 1 gives income, and
     * any other value gives expense. For wallet 1 the parsed month and year go to the private
     * loaders, and pageSize is dropped.
     */
    fun getSXBillList(walletType: Int, t: Int, page: Int, pageSize: Int, month: String) {
        when (walletType) {
            0 -> {
                // The withholding query filters by tradeType only and leaves direction null. The
                // other branch sets only direction.
                if (t == 3) {
                    getRecordList(tradeType = "WEBOX_WITHHOLDING", page = page, pageSize = pageSize, month = month)
                } else {
                    getRecordList(
                        direction = if (t == 1) "INCREASE"
                        else "DECREASE", page = page, pageSize = pageSize, month = month
                    )
                }
            }

            1 -> {
                if (t == 3) {
                    // The withdraw list has no record type. Both branches parse the same
                    // "year-month" string, so a malformed month throws here.
                    getMoWithdrawRecordList(page, month.split("-")[1].toInt(), month.split("-")[0].toInt())
                } else getMoRecordList(
                    if (t == 1) 1 else 2,
                    page, month.split("-")[1].toInt(), month.split("-")[0].toInt()
                )
            }

        }
    }


    /**
     * Fetches records between two caller-supplied times. A null result renders as an empty list,
     * so the view always receives a list on success.
     */
    fun getSxWalletHistory(startTime: String, endTime: String, page: Int, size: Int) {
        addSubscribe(
            RedSocketApi.sxWalletHistory(startTime, endTime, page, size)
                .setOnFail { _, errMsg, _ ->
                    view.renderBillFail(errMsg)
                }
                .setOnSuss { t, _ ->
                    view.renderSxBillList(t ?: arrayListOf())
                }
        )
    }

    /**
     * For wallet 0 the full record is fetched again by tradeRecordId. For wallet 1 the bean passed
     * in is already a mapped record and is rendered as it is. Each path waits 300 ms inside a job
     * launched with mMain before rendering.
     */
    fun getSxRecordDetail(walletType: Int, beanSxBill: BeanSxBill) {
        when (walletType) {
            0 -> {
                addSubscribe(RedSocketApi.sxRecordDetail(beanSxBill.tradeRecordId)
                    .setOnFail { _, errMsg, _ ->
                        mLaunchJob(mMain) {
                            mDelay(300)
                            view.renderSxBillFail(errMsg)
                        }
                    }
                    .setOnSuss { t, msg ->
                        mLaunchJob(mMain) {
                            mDelay(300)
                            // A successful call with a null body is treated as failure, and the
                            // server message is shown through renderSxBillFail.
                            if (t != null) view.renderSxBill(t) else view.renderSxBillFail(msg)
                        }

                    }
                )
            }

            // No request is made here, so a wallet-1 detail shows only the fields the list mapping
            // filled in.
            1 -> {
                mLaunchJob(mMain) {
                    mDelay(300)
                    view.renderSxBill(beanSxBill)
                }
            }
        }

    }

    /**
     * On success the view is given the id that was passed in, not anything from the response. The
     * view can then drop that row.
     */
    fun delSxBill(id: String) {
        addSubscribe(
            RedSocketApi.sxRecordWithDel(id)
                .setOnFail { _, errMsg, _ ->
                    view.renderBillFail(errMsg)
                }
                .setOnSuss { _, _ ->
                    view.renderSxBillDel(id)
                }
        )
    }

    // 删除充值、转账记录
    fun deleteIncomeOrExpendRecord(id: String, recordType: Int) {
        // recordType is forwarded unchanged. As with the other delete methods, success reports the
        // caller's id through renderSxBillDel.
        addSubscribe(
            RedSocketApi.deleteIncomeOrExpendRecord(id, recordType)
                .setOnFail { _, errMsg, _ ->
                    view.renderBillFail(errMsg)
                }
                .setOnSuss { _, _ ->
                    view.renderSxBillDel(id)
                }
        )
    }

    // 删除提现记录
    fun deleteWithdrawRecord(id: String) {
        // Uses the same view callback as the other deletes, so the view cannot tell which kind of
        // record was removed.
        addSubscribe(
            RedSocketApi.deleteWithdrawRecord(id)
                .setOnFail { _, errMsg, _ ->
                    view.renderBillFail(errMsg)
                }
                .setOnSuss { _, _ ->
                    view.renderSxBillDel(id)
                }
        )
    }

    /**
     * Wallet-1 counterpart of delSxBill. It has the same fail and success rendering.
     */
    fun moRedRecordWithDel(id: String) {
        addSubscribe(
            RedSocketApi.moRedRecordWithDel(id)
                .setOnFail { _, errMsg, _ ->
                    view.renderBillFail(errMsg)
                }
                .setOnSuss { _, _ ->
                    view.renderSxBillDel(id)
                }
        )
    }

    /**
     * tradeType and direction default to null, and getSXBillList always sets exactly one of them.
     * A null result renders an empty list.
     */
    private fun getRecordList(tradeType: String? = null, direction: String? = null, page: Int, pageSize: Int, month: String) {
        addSubscribe(
            RedSocketApi.sxRecordListByMonth(month, tradeType, direction, page, pageSize)
                .setOnFail { _, errMsg, _ ->
                    view.renderBillFail(errMsg)
                }
                .setOnSuss { t, _ ->
                    view.renderSxBillList((t ?: arrayListOf()))
                }
        )
    }

    /**
     * recordType is 1 for income and 2 for anything else, as chosen in getSXBillList. Month comes
     * before year, matching the order of the API arguments.
     */
    private fun getMoRecordList(recordType: Int, page: Int, month: Int, year: Int) {
        addSubscribe(
            RedSocketApi.moRecordListByMonth(month, year, recordType, page)
                .setOnFail { _, errMsg, _ ->
                    view.renderBillFail(errMsg)
                }
                .setOnSuss { t, _ ->
                    val mapData = t?.map {
                        mapMoRechargeData(it)
                    }?.toMutableList()
                    view.renderSxBillList(mapData ?: arrayListOf())
                }
        )

    }

    /**
     * Withdraw records are mapped with the same converter as recharge records. A null response
     * renders an empty list.
     */
    private fun getMoWithdrawRecordList(page: Int, month: Int, year: Int) {
        addSubscribe(
            RedSocketApi.moWithdrawRecordListByMonth(month, year, page)
                .setOnFail { _, errMsg, _ ->
                    view.renderBillFail(errMsg)
                }
                .setOnSuss { t, _ ->
                    val mapData = t?.map {
                        mapMoRechargeData(it)
                    }?.toMutableList()
                    view.renderSxBillList(mapData ?: arrayListOf())
                }
        )

    }


    /**
     * A null childType returns without a request or any rendering. childType 2 is a transfer, 4 a
     * recharge and 5 a withdrawal. Any other childType or walletType also does nothing.
     */
    fun getSXBillData(id: String, childType: Int?, walletType: Int) {
        if (childType == null) {
            return
        }
        when (walletType) {
            0 -> {
                when (childType) {
                    2 -> {
                        addSubscribe(
                            RedSocketApi.sxTransferQuery(id)
                                .setOnFail { _, errMsg, _ ->
                                    view.renderBillFail(errMsg)
                                }
                                .setOnSuss { t, _ ->
                                    t?.apply {
                                        // A null transfer result is ignored silently, so the view
                                        // gets neither data nor an error.
                                        view.renderSxTransfer(this)
                                    }
                                }
                        )
                    }

                    4 -> {
                        addSubscribe(
                            RedSocketApi.sxReChangeQuery(id)
                                .setOnFail { _, errMsg, _ ->
                                    view.renderBillFail(errMsg)
                                }
                                .setOnSuss { t, msg ->
                                    t?.apply {
                                        // The recharge query does not describe itself as a bill,
                                        // so it is stamped as a "WEBOX_RECHARGE" income.
                                        // createTime is copied into completeTime so the completion
                                        // field is not left unset.
                                        this.tradeType = "WEBOX_RECHARGE"
                                        this.completeTime = this.createTime
                                        this.direction = "INCREASE"
                                        view.renderSxBill(this)
                                    } ?: kotlin.run {
                                        view.renderBillFail(msg)
                                    }
                                }
                        )
                    }

                    5 -> {
                        addSubscribe(
                            RedSocketApi.sxWithdrawQuery(id.toLong())
                                .setOnFail { _, errMsg, _ ->
                                    view.renderBillFail(errMsg)
                                }
                                .setOnSuss { t, msg ->
                                    t?.apply {
                                        // Marked as a "WEBOX_WITHHOLDING" outflow, which matches
                                        // the type used by the t == 3 list query.
                                        this.tradeType = "WEBOX_WITHHOLDING"
                                        this.direction = "DECREASE"
                                        view.renderSxBill(this)
                                    } ?: kotlin.run {
                                        view.renderBillFail(msg)
                                    }
                                }
                        )
                    }
                }
            }

            1 -> {
                when (childType) {
                    2 -> {
                        addSubscribe(
                            RedSocketApi.getMoTransferDetail(id)
                                .setOnFail { _, errMsg, _ ->
                                    view.renderBillFail(errMsg)
                                }
                                .setOnSuss { t, _ ->
                                    t?.apply {
                                        // mapMoData renders the converted transfer itself and
                                        // returns nothing. A null result is ignored.
                                        mapMoData(this)
                                    }
                                }
                        )
                    }

                    4 -> {
                        addSubscribe(
                            RedSocketApi.getMoRechargeDetail(id)
                                .setOnFail { _, errMsg, _ ->
                                    view.renderBillFail(errMsg)
                                }
                                .setOnSuss { t, _ ->
                                    t?.apply {
                                        mapMoRechargeData(this).apply {
                                            // Forces changeType to 1 for recharge details,
                                            // overriding the value copied from the record.
                                            changeType = 1
                                            view.renderSxBill(this)
                                        }
                                    }
                                }
                        )
                    }

                    5 -> {
                        addSubscribe(
                            RedSocketApi.getMoWithdrawDetail(id)
                                .setOnFail { _, errMsg, _ ->
                                    view.renderBillFail(errMsg)
                                }
                                .setOnSuss { t, _ ->
                                    t?.apply {
                                        mapMoRechargeData(this).apply {
                                            // Withdraw details keep the changeType copied from the
                                            // record. A null result for either wallet-1 detail is
                                            // ignored.
                                            view.renderSxBill(this)
                                        }
                                    }
                                }
                        )
                    }
                }
            }
        }


    }

    /**
     * Converts a wallet-1 record into the shared BeanSxBill shape. opTime becomes createTime,
     * upTime becomes completeTime, realAmount becomes arrivalAmount and coverAmount stays
     * coverAmount.
     */
    private fun mapMoRechargeData(
        beanSxBill: BeanMoRecord
    ): BeanSxBill {
        // tradeRecordId is a String in BeanSxBill, so the record id is converted here.
        val tradeRecordId = beanSxBill.recordId.toString()
        return BeanSxBill(
            amount = beanSxBill.amount,
            bankCardNumber = beanSxBill.bankNum,
            bankName = beanSxBill.bankName,
            createTime = beanSxBill.opTime,
            orderStatus = beanSxBill.status,
            tradeRecordId = tradeRecordId,
            balance = beanSxBill.leftAmount,
            newRequestId = beanSxBill.orderNo,
            changeType = beanSxBill.changeType,
            statusCode = beanSxBill.statusCode,
            typetitle = beanSxBill.typetitle,
            remark = beanSxBill.remark,
            receiver = beanSxBill.receiver,
            sender = beanSxBill.sender,
            reason = beanSxBill.reason,
            arrivalAmount = beanSxBill.realAmount,
            coverAmount = beanSxBill.coverAmount,
            completeTime = beanSxBill.upTime
        )
    }

    /**
     * Converts a wallet-1 transfer detail into BeanSxTransferInfo and renders it directly instead
     * of returning it. receiver goes to receiverNickName, opTime goes to completeDatetime, and
     * leftAmount goes to balance.
     */
    private fun mapMoData(
        beanSxBill: BeanMoTransferDetail
    ) {
        BeanSxTransferInfo(
            amount = beanSxBill.amount,
            orderStatus = beanSxBill.status,
            balance = beanSxBill.leftAmount,
            newRequestId = beanSxBill.orderNo,
            statusCode = beanSxBill.statusCode,
            sender = beanSxBill.sender,
            receiverNickName = beanSxBill.receiver,
            completeDatetime = beanSxBill.opTime,
            remark = beanSxBill.remark,
            reason = beanSxBill.reason
        ).apply {
            view.renderSxTransfer(this)
        }

    }
}
