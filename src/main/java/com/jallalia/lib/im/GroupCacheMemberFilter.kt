package com.jallalia.lib.im

internal class GroupCacheMemberFilter(private val memberIds: String):(String)->Boolean {
    /**
     * Whole-id test: the id matches if it is one of the comma-joined ids in memberIds.
     */
    override fun invoke(it: String): Boolean = memberIds.split(",").contains(it)
}
