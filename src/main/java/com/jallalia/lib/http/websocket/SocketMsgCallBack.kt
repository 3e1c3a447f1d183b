/*
 * Socket event handler: incoming messages are only logged, while open, close and failure do
 * nothing, and a login timeout signs the user out.
 */
package com.jallalia.lib.http.websocket

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.scoket.impl.ISocketMsgBack
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils

class SocketMsgCallBack : ISocketMsgBack {
    override fun onOpen() {
    }

    override fun onMessage(op: Int, seq: Long, msg: String?) {
        LogUtil.d(msg ?: "")
    }

    override fun onClosed(code: Int, reason: String?) {
    }

    override fun onFailure(t: Throwable) {
    }

    /**
     * Sign-out runs first, and only then is the login screen opened.
     */
    override fun onLoginOutTime() {
        UserInfoUtils.getInstance().outLogin()//退出登录
        AroUtils.goLoginActivity()
    }
}
