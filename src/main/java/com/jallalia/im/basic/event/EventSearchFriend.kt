/*
 * Pairs a sequence id with a friend record; either may be null.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanFriend

data class EventSearchFriend(val sequenceId: Long?, val data: IMBeanFriend?)
