/*
 * Stores a message as already sent with no upload, assigns its new dbId, posts the message itself
 * on the event bus and reports true.
 */
package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils

class ISystemSend(msg: IMBeanMessage) : ISend(msg) {
    override fun startMake() {
        //发送消息
        msg.sendStatus = SendStatus.sendSuss
        val dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
        msg.dbId = dbId //赋值ID
        EventBusUtils.post(msg)
        back?.invoke(true)
    }

}
