/*
 * Returns the friendName extension value of a friend bean, for use as a text transform.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.im.extend.basic_extend.friendName

internal object FriendNameText : (IMBeanFriend) -> CharSequence {
    override fun invoke(it: IMBeanFriend): CharSequence {
        return it.friendName
    }
}
