/*
 * Matches any friend whose friendId equals the given contactId.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend

class RemoveFriendPredicate(private val contactId: Long) : (IMBeanFriend) -> Boolean {
    override fun invoke(it: IMBeanFriend): Boolean = it.friendId == contactId
}
