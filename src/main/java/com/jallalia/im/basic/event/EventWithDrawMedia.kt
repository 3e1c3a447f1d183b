/*
 * Immutable wrapper around one non-null IMBeanMessage.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventWithDrawMedia(val msg: IMBeanMessage)
