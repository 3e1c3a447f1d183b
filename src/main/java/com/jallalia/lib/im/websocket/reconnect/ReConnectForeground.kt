/*
 * On a return to the foreground, a logged-in user gets either an immediate reconnect or, if still
 * connected, a restarted heartbeat. Going to the background does nothing.
 */
package com.jallalia.lib.im.websocket.reconnect

import com.jallalia.lib.im.IMManager
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.utlis.Foreground
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger

class ReConnectForeground : Foreground.Listener {
    override fun onBecameForeground() {
        if (!UserInfoUtils.getInstance().isLogin()) return
        if (!IMManager.getInstance().isConnect()) {
            Mloger.d("进入前台,开始重连")
            // Zeroing the count and cancelling any pending delayed attempt lets plumpConnect start
            // now with a fresh backoff.
            ReConnectManager.instance.clearReConnect()
            ReConnectManager.instance.stopDelayConnect()
            ReConnectManager.instance.plumpConnect()
        } else {
            HeartBeatManager.getInstance().start(true)
        }
    }

    override fun onBecameBackground() {

    }
}
