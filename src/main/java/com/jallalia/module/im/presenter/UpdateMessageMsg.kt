/*
 * Writes a message's current text back to local storage, locating the record by its database id,
 * not its server id.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.IMMessageExt

suspend fun updateMessageMsg(
    imBeanMessage: IMBeanMessage
) {
    IMMessageExt.updateMessageInfo(
        IMManagerExt.getInstance().messageManager,
        id = imBeanMessage.dbId,
        msgTxt = imBeanMessage.msg,
    )
}
