/*
 * Predicate that is true when a friend bean's friendName is null or has zero length, via
 * TextUtils.isEmpty.
 */
package com.jallalia.lib.im

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.im.extend.basic_extend.friendName

internal object FriendNameEmpty : (IMBeanFriend) -> Boolean {
    override fun invoke(it: IMBeanFriend): Boolean {
        return TextUtils.isEmpty(it.friendName)
    }
}
