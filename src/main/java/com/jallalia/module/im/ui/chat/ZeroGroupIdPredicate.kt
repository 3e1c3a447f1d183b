/*
 * Predicate that matches only group id 0, used to strip zero ids from group lists.
 */
package com.jallalia.module.im.ui.chat

internal object ZeroGroupIdPredicate : (Long) -> Boolean {
    override fun invoke(groupId: Long): Boolean {
        return groupId == 0L
    }
}
