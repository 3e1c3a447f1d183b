/*
 * Declares the callbacks a bill view implements. Only renderBillDel has no default body, so every
 * implementer must supply it.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.lib.red.bean.BeanBillV2

interface BillContract {
    interface View : BaseView {
        fun renderBillList(msg: MutableList<BeanBillV2>) {}

        /**
         * 账单删除回调
         * @param billId 单个账单id
         * @param allDel 是否全部清空
         */
        fun renderBillDel(billId: Long?, allDel: Boolean = false)
        fun renderBillFail(msg: String) {}
    }
}
