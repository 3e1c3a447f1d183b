/*
 * Callbacks for a receipt-detail screen: the loaded transfer detail, times for receipt and return
 * success, and two failure messages, one nullable.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.lib.red.bean.BeanTransferInfo

interface ReceiptDetailContract {
    interface View : BaseView {
        fun renderReceiptFail(msg: String)
        fun renderReceiptSuss(time: Long)
        fun renderReturnSuss(time: Long)
        fun renderReceiptDetail(msg: BeanTransferInfo)
        fun renderSubFail(msg: String?)
    }
}
