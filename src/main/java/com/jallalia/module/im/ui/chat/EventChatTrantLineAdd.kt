/*
 * Event object that carries one chat message, which may be null.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventChatTrantLineAdd(val msg: IMBeanMessage?)
