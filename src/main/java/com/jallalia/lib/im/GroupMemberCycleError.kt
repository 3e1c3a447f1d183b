/*
 * Adapts a three-argument error callback to IMDataCallBack.onError, forwarding code and message
 * and dropping the JSON element; a null callback does nothing.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanGroupMember

internal class GroupMemberCycleError(
    private val callBack: IMDataCallBack<List<IMBeanGroupMember>>?,
) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(p1: Int, p2: String, p3: JsonElement?) {
        callBack?.onError(p1, p2)
    }
}
