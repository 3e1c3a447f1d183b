/*
 * Routed provider that forwards friend searches by phone and real-name verification requests to
 * CommonSendManager, passing the caller's sequence number through and returning its Boolean result
 * unchanged.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import com.jallalia.lib.arouter.provider.ISender
import com.jallalia.lib.im.websocket.send.CommonSendManager

@Route(path = "/i_im/sender")
class IMGeneralSender : ISender {
    override fun init(context: Context) {}

    override fun searchFriend(seq: Long, phone: String): Boolean {
        return CommonSendManager.searchFriend(seq, phone)
    }

    override fun sendIdenityVerify(seq: Long, id: String, name: String): Boolean {
        return CommonSendManager.sendRealNameAuth(seq, id, name)
    }
}
