/*
 * Declares the view callbacks for bill screens: statistics, transfer info, bill lists, single
 * bills and deletion, plus their failures. Every method has an empty default body, so implementers
 * override only what they need.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.lib.red.bean.BeanMoRedRecode
import com.jallalia.lib.red.bean.BeanSXStatistics
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.bean.BeanSxTransferInfo

/**
 * 账单详情
 */
interface NewBillContract {

    interface View : BaseView {

        fun renderMoRedStatistics(data: BeanMoRedRecode) {}
        fun renderBillFail(msg: String) {}

        fun renderSxTransfer(data: BeanSxTransferInfo) {}

        fun renderSxBillList(msg: List<BeanSxBill>) {}

        fun renderSxBill(data: BeanSxBill) {}

        fun renderSxBillFail(msg: String) {}
        /**
         * Receives the id of the bill that was deleted.
         */
        fun renderSxBillDel(billId: String) {}

        fun renderSxDelFail(msg: String) {}

        fun renderRedStatistics(data: BeanSXStatistics) {}
    }
}
