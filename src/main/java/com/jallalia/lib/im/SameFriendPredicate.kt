/*
 * Matches friends that share the target's friendId, whatever their other fields hold.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend

class SameFriendPredicate(private val target: IMBeanFriend) : (IMBeanFriend) -> Boolean {
    override fun invoke(it: IMBeanFriend): Boolean = it.friendId == target.friendId
}
