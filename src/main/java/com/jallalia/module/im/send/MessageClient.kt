/*
 * Starts a message build by wrapping a target id and conversation type in
 * MessageBuilder.BuilderType.
 */
package com.jallalia.module.im.send

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.module.im.send.config.MessageBuilder

object MessageClient {


    fun with(id: Long, type: IMConversationType): MessageBuilder.BuilderType {
        return MessageBuilder.BuilderType(id, type)
    }

}
