package com.jallalia.lib.im

class MemberIdsContain(private val memberIds: String) : Function1<String, Boolean> {
	/**
	 * True when the given id is one of the comma-joined ids in memberIds.
	 */
	override fun invoke(it: String): Boolean = memberIds.split(",").contains(it)
}
