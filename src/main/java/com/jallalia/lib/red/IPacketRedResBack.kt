/*
 * Declares the callbacks an implementer supplies for red-packet and transfer outcomes: a
 * successful grab, a transfer being claimed or refreshed, a QR transfer notice, a created
 * transfer, a chat message status update and a request to view eligible members.
 */
package com.jallalia.lib.red

import android.content.Context
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanTransfer

interface IPacketRedResBack {
    //领取成功
    fun openCoinsRedSuss(status: BeanRedStatusInfo)

    //领取或刷新
    fun onTransferGetOrRef(sId: Long, no: String, status: Int
                           , rName: String, amount: Int
                           , isNew: Boolean, isNeedSend: Boolean, isMoTransfer: Boolean = false)

    //发送二维码转账通知
    fun sendTransferQRPwyNotice(no: String, rId: Long, rNickName: String, rRealName: String?, amount: Int, createTime: Long)

    fun createTransferSuccess(info: BeanTransfer)

    /**
     * hadGrabRp defaults to false and hasLeft to 0 when callers omit them.
     */
    fun updateRedMsgInfo(chatId: Long, sendId: Long, redNo: String, status: Int, hadGrabRp: Boolean = false, hasLeft: Int = 0)

    fun onLookRedEnableMember(context: Context, chatId: Long, redNo: String, isNew: Boolean)
}
