/*
 * Tests whether a Long id, as a string, is in idname; a null list matches nothing.
 */
package com.jallalia.lib.im

class IdListFilter(
	private val idname: List<String>?) : Function1<Long, Boolean> {
	override fun invoke(it: Long): Boolean = idname?.contains(it.toString()) ?: false

}
