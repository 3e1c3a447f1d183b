/*
 * Wraps one received IMBeanMessage, never null, as a single immutable value.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage

data class CustomerSevReceiveMsg(
    val msg: IMBeanMessage
)
