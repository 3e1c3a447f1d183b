/*
 * Holds one IMBeanMessage, possibly null, as an immutable data-class value.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventChatTrant(val msg: IMBeanMessage?)
