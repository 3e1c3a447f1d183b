/*
 * Chooses a renderer from the message type. Text, image, video, voice and card types each get
 * their own class; any other type falls back to GSNoneMessage, so from always returns a renderer.
 */
package com.jallalia.im.group_assistant.adapter.msg

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.bean.BeanGSMessage

/**
 * 消息工廠
 */
object GSFactory {

    fun from(data: BeanGSMessage): GSBaseMessage {
        return when (data.type) {
            IMElemType.TextNew.type -> GSTextMessage(data)
            IMElemType.ImageNew.type -> GSImageMessage(data)
            IMElemType.Video.type -> GSVideoMessage(data)
            IMElemType.VoiceNew.type -> GSVoiceMessage(data)
            IMElemType.Card.type -> GSCardMessage(data)
            else -> GSNoneMessage(data)
        }
    }

}
