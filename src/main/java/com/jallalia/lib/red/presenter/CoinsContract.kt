/*
 * Declares the callbacks a coins view implements to learn how creating, paying and querying red
 * orders turned out. The four create, pay and query render methods have no default body and must
 * be implemented. The password prompts and the group and Mo order failures default to doing
 * nothing. Those failure callbacks repeat the request's arguments alongside the error code and
 * message.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.lib.red.bean.BeanRedPayInfo

interface CoinsContract {

    interface View : BaseView {
        fun renderCreateRedOrderSuss(data: BeanRedPayInfo)
        fun renderCreateRedOrderFail(msg: String)
        fun renderPayRedOrderSuss(requestId: String, isMoRed: Boolean = false)
        fun renderQueryRedOrderFail(requestId: String, groupId: Long?, errMsg: String)
        fun inputGroupRedPwd(
            groupId: Long,
            amount: Int,
            remark: String,
            count: Int,
            packetType: Int,
            receiverId: Long? = null
        ) {
        }

        fun inputMoRedPwd(receiverId: Long, amount: Int, title: String) {}
        fun renderGroupRedOrderFail(
            groupId: Long,
            amount: Int,
            remark: String,
            count: Int,
            packetType: Int,
            receiverId: Long? = null,
            code: Int,
            errMsg: String
        ) {
        }

        fun renderMoRedOrderFail(receiverId: Long, amount: Int, title: String, code: Int, errMsg: String) {}
    }
}
