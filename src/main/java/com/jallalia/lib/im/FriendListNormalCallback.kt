/*
 * On success it ignores the received list and reports the manager's friends without private
 * conversations as a new mutable list; errors pass straight through, and a null callBack drops
 * both.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.extend.toBoolean

class FriendListNormalCallback(
    private val callBack: IMDataCallBack<List<IMBeanFriend>>?,
    private val manager: IMFriendsManager,
) : IMDataCallBack<List<IMBeanFriend>> {
    override fun onError(errCode: Int, errMsg: String) {
        callBack?.onError(errCode, errMsg)
    }

    override fun onSuccess(data: List<IMBeanFriend>) {
        callBack?.onSuccess(manager.friends.filter { !it.privateConversation.toBoolean() }.toMutableList())
    }
}
