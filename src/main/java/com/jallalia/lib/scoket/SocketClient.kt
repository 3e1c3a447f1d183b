/*
 * Single entry point for the app that forwards calls to the socket, reconnection, heartbeat and
 * task managers. connect starts the socket and registers network-status watching with the given
 * context. outLogin disconnects, stops the heartbeat and unregisters network-status watching with
 * the context.
 */
package com.jallalia.lib.scoket

import android.content.Context
import com.jallalia.lib.scoket.connect.ReConnectManager
import com.jallalia.lib.scoket.heart.SHBManager
import com.jallalia.lib.scoket.impl.ISocketConf
import com.jallalia.lib.scoket.impl.ISocketMsgBack
import com.jallalia.lib.scoket.task.ITaskWrapper
import com.jallalia.lib.scoket.task.STaskManager
import com.jallalia.lib.scoket.utils.SocketUtils

object SocketClient {

    /**
     * 初始化配置信息
     */
    fun init(conf: ISocketConf) {
        SocketManager.getInstance().conf(conf)
    }

    /**
     * 设置消息回调通知
     */
    fun setMsgCallBack(back:ISocketMsgBack) {
        SocketManager.getInstance().setMsgCallBack(back)
    }

    /**
     * 与服务端建立链接
     */
    fun connect(context: Context) {
        SocketManager.getInstance().connect()
        ReConnectManager.getInstance().registerNetStatus(context)
    }

    /**
     * 退出登录
     */
    fun outLogin(context: Context) {
        SocketUtils.logD("退出登录")
        SocketManager.getInstance().disConnect()
        SHBManager.getInstance().stop()
        ReConnectManager.getInstance().unregisterNetStatus(context)
    }

    /**
     * 发送文本消息
     */
    fun send(op: Long, body: String, seq:Long):Boolean? {
        // Sends a raw frame. Replies with a positive sequence id are routed by ServicesStub to
        // STaskManager rather than to the message callback.
        return SocketManager.getInstance().sendMsg(op,body,seq)
    }

    /**
     * @param task 发送任务会自动匹配返回结果并自动进行回调
     */
    fun sendTask(task:ITaskWrapper):Boolean {
        return STaskManager.getInstance().sendTask(task)
    }

    /**
     * 取消全部任务
     */
    fun cancelTaskAll() {
        STaskManager.getInstance().cancelTaskAll()
    }

    /**
     * 是否连接
     */
    fun isConnect(): Boolean? {
        return SocketManager.getInstance().isConnect()
    }

    /**
     * 应用切换到前台
     */
    fun onBecameForeground() {
        SocketUtils.logD("前台,发起心跳一次")
        //判断是否已经登录
        if (SocketUtils.isLogin()){
            //判断链接是否关闭
            if(!SocketManager.getInstance().isConnect()){
                // Reconnect state and the delayed connect are cleared first, and then plumpConnect
                // is called right away.
                ReConnectManager.getInstance().clearReConnect()
                ReConnectManager.getInstance().stopDelayConnect()
                ReConnectManager.getInstance().plumpConnect()
            }else{
                // When the socket is still connected, the heartbeat is started with true instead
                // of reconnecting.
                SHBManager.getInstance().start(true)
            }
        }
    }

    fun onBecameBackground() {
    }

}
