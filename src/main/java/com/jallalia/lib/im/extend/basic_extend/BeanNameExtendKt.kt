package com.jallalia.lib.im.extend.basic_extend

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup

/**
 * The name shown for a friend (see getFriendName).
 */
val IMBeanFriend.friendName: String
    get() = getFriendName()

/**
 * The name shown for a group (see getGroupName).
 */
val IMBeanGroup.groupName: String
    get() = getGroupName()

/**
 * getFriendName and getGroupName in the call form part of the callers use: getFriendName(friend).
 */
@JvmName("obtainFriendName") fun getFriendName(friend: IMBeanFriend): String = friend.getFriendName()

@JvmName("obtainGroupName") fun getGroupName(group: IMBeanGroup): String = group.getGroupName()
