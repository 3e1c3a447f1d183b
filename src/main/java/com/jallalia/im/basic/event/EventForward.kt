/*
 * Bundles a target id, conversation type and message to forward, with an optional tip that
 * defaults to null.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType

data class EventForward(
    var id: Long,
    var type: IMConversationType,
    var forwardMsg: IMBeanMessage,
    var tip: String? = null
)
