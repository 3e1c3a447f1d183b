/*
 * Supplies the socket layer with the stored token, the long-connection address, the login state
 * and logging, and passes each socket error to HttpCons.changeDefaultAddr.
 */
package com.jallalia.lib.http.websocket

import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.scoket.impl.ISocketConf
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger

class SocketMsgConf : ISocketConf {
    override fun getToken(): String {
        // A missing token becomes an empty string, so this never returns null.
        return UserInfoUtils.getInstance().tokenId ?: ""
    }

    override fun log(v: String) {
        Mloger.d(v)
    }

    override fun getAddress(): String {
        return HttpCons.getLongService()
    }

    override fun isLogin(): Boolean {
        return UserInfoUtils.getInstance().isLogin
    }

    /**
     * code may be null; the log line then prints null for it.
     */
    override fun onError(t: Throwable, code: Int?) {
        // Passes the address in use when the error happened, together with the cause and the code.
        HttpCons.changeDefaultAddr(HttpCons.getLongService(), t, code)
        Mloger.e("retryEndPoint SocketMsgConf onError t:${t?.message} code:${code}")
    }
}
