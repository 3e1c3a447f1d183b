/*
 * Handles a successful contact lookup: it saves the friend through the manager, then delivers the
 * result once to the waiting channel from a coroutine on mDefault.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import kotlinx.coroutines.channels.Channel

class ContactInfoCallback(
    private val channel: Channel<IMBeanFriend?>,
    private val manager: IMFriendsManager,
) : (IMBeanFriend?, String) -> Unit {
    override fun invoke(data: IMBeanFriend?, defaultValue: String) {
        mLaunch(mDefault) {
            data?.let {
                // A status of 10 clears relation; any other status sets it.
                it.relation = it.status != 10
                manager.saveContactInfo(it, "getContactInfoAsync")
            }
            channel.send(data)
            channel.close()
        }
    }
}
