/*
 * Wraps one IMBeanMessage in a data class with value-based equality.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage

data class ChatRenewSend(val item: IMBeanMessage)
