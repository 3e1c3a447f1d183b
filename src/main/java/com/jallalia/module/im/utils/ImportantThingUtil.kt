/*
 * Returns a status code from the first matching rule: a secret single chat gives 3, a system
 * message 1, an expired self-destruct message 4, delStatus 2 gives 2, and anything else 0.
 */
package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.utlis.TimeUtils

object ImportantThingUtil {

    fun getImportantMsgStatus(message: IMBeanMessage): Int {

        if (message.type == IMConversationType.Single && IMFriendsManager.getInstance()
                .isSecretFriend(message.chatId)
        ) {
            return 3
        } else if (message.contentType == IMElemType.System) {
            return 1
        } else if (message.destroy > 1 && message.lookTime > 0
            && ((TimeUtils.getServerMillis() - message.lookTime) / 1000).toInt() > message.destroy
        ) {
            return 4
        } else if (message.delStatus == 2) {
            return 2
        }
        return 0
    }
}
