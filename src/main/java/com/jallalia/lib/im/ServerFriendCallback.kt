/*
 * On success, passes every friend's id to UserOnlineManager.fetchOnlineFriends with a null second
 * argument; errors are ignored.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend

class ServerFriendCallback : IMDataCallBack<List<IMBeanFriend>> {
    override fun onError(errCode: Int, errMsg: String) = Unit
    override fun onSuccess(data: List<IMBeanFriend>) {
        val contactIds = data.map { contact -> contact.friendId }
        UserOnlineManager.fetchOnlineFriends(contactIds, null)
    }
}
