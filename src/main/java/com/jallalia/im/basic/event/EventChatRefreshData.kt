/*
 * Wraps one nullable message, so a null payload is allowed.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventChatRefreshData(
    var msg: IMBeanMessage?
)
