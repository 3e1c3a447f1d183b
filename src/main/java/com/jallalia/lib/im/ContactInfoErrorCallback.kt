/*
 * Reports a failed contact lookup by sending null into the channel from a coroutine and then
 * closing it; the error code, message and payload are discarded.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import kotlinx.coroutines.channels.Channel

class ContactInfoErrorCallback(
    private val channel: Channel<IMBeanFriend?>,
) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(code: Int, msg: String, data: JsonElement?) {
        mLaunch(mDefault) {
            channel.send(null)
            channel.close()
        }
    }
}
