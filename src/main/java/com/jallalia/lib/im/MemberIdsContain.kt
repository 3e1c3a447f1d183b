package com.jallalia.lib.im

class MemberIdsContain(private val memberIds: String) : Function1<String, Boolean> {
	/**
	 * True when the given text appears anywhere inside memberIds.
	 */
	override fun invoke(it: String): Boolean = memberIds.contains(it)
}
