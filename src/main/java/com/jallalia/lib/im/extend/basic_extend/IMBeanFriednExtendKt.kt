/*
 * Resolves the name shown for a friend: a remark first, then official-account names, then the
 * nickname.
 */
package com.jallalia.lib.im.extend.basic_extend

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.OfficialManager

fun IMBeanFriend.getFriendName(): String {
    return when {
        !TextUtils.isEmpty(this.remark) -> this.remark
        OfficialManager.isFilterPartOffical(friendId) -> {
            if (friendId == KefuAccount.officalId) {
                KefuAccount.officalName()
            } else {
                // For a filtered official id, a failed lookup yields an empty string, not the
                // friend's own nickname.
                OfficialManager.getFriendInfo(friendId)?.nickname ?: ""
            }
        }
        else -> this.nickname
    }
}
