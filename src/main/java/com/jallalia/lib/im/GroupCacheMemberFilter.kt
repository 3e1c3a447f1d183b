package com.jallalia.lib.im

internal class GroupCacheMemberFilter(private val memberIds: String):(String)->Boolean {
    /**
     * Substring test: the id matches if it appears anywhere inside memberIds.
     */
    override fun invoke(it: String): Boolean = memberIds.contains(it)
}
