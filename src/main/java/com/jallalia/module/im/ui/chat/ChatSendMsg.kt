package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMSystemType

//发送聊天消息
data class ChatSendMsg(val msg: IMBeanMessage, val type: IMSystemType? = null)
