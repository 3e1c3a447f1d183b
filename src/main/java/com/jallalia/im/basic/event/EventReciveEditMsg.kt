/*
 * Holds an optional IMBeanMessage that is null when no argument is given.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventReciveEditMsg(var msg: IMBeanMessage? = null)
