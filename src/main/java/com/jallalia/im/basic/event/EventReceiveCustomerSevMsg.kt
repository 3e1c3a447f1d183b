/*
 * Wraps one non-null IMBeanMessage in a read-only data class.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

data class EventReceiveCustomerSevMsg(val o: IMBeanMessage)
