/*
 * Once the name lookup returns, posts a pray event for the message's group. Its text is the
 * returned owner name, a space, then the stored text. Errors post nothing.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.event.EventPray
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.lib.utlis.EventBusUtils

class PrayCallback(
    private val bean: String,
    private val reso: WsReceiveMsg<JsonElement>
) : IMDataCallBack<IMBeanName> {
    override fun onSuccess(obj: IMBeanName) {
        EventBusUtils.post(EventPray(reso.groupid.toLong(), "${obj.owner} $bean"))
    }

    override fun onError(errCode: Int, errMsg: String) {

    }


}
