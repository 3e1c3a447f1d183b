/*
 * Declares view callbacks for receiving a transfer. None have defaults, so implementers must
 * override all five.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.lib.red.bean.BeanSxTransferInfo

//新转账收款
interface NewReceiptDetailContract {

    interface View : BaseView {
        fun renderReceiptSuss()

        fun renderReceiptDetail(msg: BeanSxTransferInfo)

        fun renderReceiptFail(msg: String)
        fun renderReturnSuss()
        fun renderSubFail(msg: String)
    }
}
