/*
 * Sorts member ids so the group owner's id comes first and treats all other ids as equal.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup

import java.util.Comparator

import kotlin.comparisons.compareValues

class GroupOwnerFirst<T>(private val group: IMBeanGroup?) : Comparator<T> {
	override fun compare(o1: T?, o2: T?): Int {
		// Elements must be Numbers; with a null group, an id of 0 counts as the owner.
		val firstIsOwner = (o1 as Number).toLong() == (group?.owner ?: 0L)
		val secondIsOwner = (o2 as Number).toLong() == (group?.owner ?: 0L)
		// Booleans are compared in reverse so true sorts first: an owner o1 against a non-owner o2
		// gives -1.
		return compareValues(secondIsOwner, firstIsOwner)
	}

}
