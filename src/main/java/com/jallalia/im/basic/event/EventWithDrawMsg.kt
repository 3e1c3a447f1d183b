/*
 * Mutable wrapper around an IMBeanMessage that defaults to null, so it can be built with no
 * arguments.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventWithDrawMsg(var msg: IMBeanMessage? = null)
