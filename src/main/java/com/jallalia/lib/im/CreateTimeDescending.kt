/*
 * Orders group beans so the newest createtime comes first.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * 创建时间进行降序
 */
class CreateTimeDescending<T> : Comparator<T> {
	override fun compare(o1: T?, o2: T?): Int {
		// Every element must be an IMBeanGroup, or these casts throw ClassCastException.
		o1 as IMBeanGroup
		o2 as IMBeanGroup
		// The arguments are swapped so that the larger createtime sorts earlier.
		return compareValues(o2.createtime, o1.createtime)
	}

}
