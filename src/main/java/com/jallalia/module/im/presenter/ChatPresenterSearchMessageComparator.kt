/*
 * Orders messages by ascending createTime using compareValues, which puts a null time before any
 * value.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import kotlin.comparisons.compareValues

class ChatPresenterSearchMessageComparator<T> : Comparator<IMBeanMessage> {

    override fun compare(o1: IMBeanMessage, o2: IMBeanMessage): Int {
        return compareValues(o1.createTime, o2.createTime)
    }
}
