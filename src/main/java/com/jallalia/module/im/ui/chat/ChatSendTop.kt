package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage

//消息回顶部
data class ChatSendTop(val msg: IMBeanMessage?)
