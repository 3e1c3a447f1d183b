/*
 * Declares the callbacks a transfer screen implements to receive the results of creating,
 * confirming, querying and QR transfers, including Mo transfers.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.lib.red.bean.BeanSX
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.bean.BeanUserTransferInfo

interface NewTransferContract {

    interface View : BaseView {

        fun createTransferSuccess(data: BeanSX?)

        fun confirmTransferSuccess(data: BeanSxTransferInfo)

        fun showLoading()

        fun createTransferFail(s: String)

        fun renderTransferSuccess(obj: BeanUserTransferInfo)

        fun renderQrTransferInvalid()

        fun renderTransferFail(s: String)

        fun createQRTransferSuccess(data: Long?, time: Long?)

        fun queryTransferFail(requestId: String, errMsg: String)

        /**
         * 渲染马币交易成功
         * @param orderNo 红包no
         */
        fun renderMoTransferSuccess(orderNo: String)


        /**
         * 渲染马币交易失败
         */
        fun renderMoTransferFail(receiverId: Long, amount: Int, code: Int, errMsg: String) {}

        /**
         * 输入马币支付密码
         */
        fun inputMoRedPwd(receiverId: Long, amount: Int) {}

    }
}
