/*
 * Builds the authentication request sent over the socket and handles its reply. The token from
 * SocketUtils goes into the params. A 200 reply marks auth as succeeded, starts the heartbeat,
 * clears the reconnect count and sends the waiting tasks. Code 10919 reports a login timeout, and
 * any other reply, a timeout or no network marks auth as failed.
 */
package com.jallalia.lib.scoket.auth

import com.jallalia.lib.scoket.BeanResponse
import com.jallalia.lib.scoket.SocketManager
import com.jallalia.lib.scoket.connect.ReConnectManager
import com.jallalia.lib.scoket.heart.SHBManager
import com.jallalia.lib.scoket.task.ITaskWrapper
import com.jallalia.lib.scoket.task.STaskManager
import com.jallalia.lib.scoket.utils.SocketUtils

class AuthTaskWrapper : ITaskWrapper {
    override val cmdOp: Int
        get() = 7

    override val requestMethod: String
        get() = ""

    override val param: HashMap<String, Any>
        get() = HashMap<String, Any>().apply {
            put("token", SocketUtils.getToken())
        }


    override fun onResp(res: BeanResponse?) {
        SocketUtils.logD("接收到结果    $res")
        // A null response matches neither code and falls through to onFail.
        if (res?.code == 10919) {
            SocketManager.instance.msgCallBack?.onLoginOutTime()
        } else if (res?.code == 200) {
            SocketManager.instance.setAuthStatus(1)
            //1.重连发送心跳
            (SHBManager.instance).start()
            //2.清除重连次数
            ReConnectManager.instance.clearReConnect()
            //3.开始发送
            (STaskManager.instance).makeWaitTask()
        } else {
            onFail()
        }
    }

    private fun onFail() {
        SocketManager.instance.setAuthStatus(2)
    }

    override fun onNetTimeOut() {
        onFail()
    }

    override fun onNetNot() {
        onFail()
    }

    override val outTime: Long
        get() = 30 * 1000L //30秒超时


}
