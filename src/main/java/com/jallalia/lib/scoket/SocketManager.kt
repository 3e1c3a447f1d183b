/*
 * Keeps one process-wide SocketManager that owns at most one WebSocketManager, plus the
 * configuration, the message callback and an integer auth status. The configuration should be set
 * with conf before connect, because WebSocketManager reads the address and its logger back through
 * SocketManager.instance. connect creates the socket wrapper lazily and keeps reusing it until
 * disConnect drops it.
 */
package com.jallalia.lib.scoket

import com.jallalia.lib.scoket.impl.ISocketConf
import com.jallalia.lib.scoket.impl.ISocketMsgBack

class SocketManager {

    /**
     * Both accessors are renamed for the JVM because the default names would clash with the
     * explicit getAuthStatus and setAuthStatus methods below.
     */
    @get:JvmName("authStatusValue")
    @set:JvmName("authStatusValue")
    var authStatus = 0

    fun getAuthStatus(): Int = authStatus

    fun setAuthStatus(status: Int) {
        authStatus = status
    }

    private var mWebSocket: WebSocketManager? = null

    private var socketConf: ISocketConf? = null

    fun conf(conf: ISocketConf) {
        socketConf = conf
    }

    fun getConf(): ISocketConf? {
        return socketConf
    }

    /**
     * Renamed for the same reason: a plain getter would clash with getConf.
     */
    @get:JvmName("confValue")
    val conf: ISocketConf?
        get() = socketConf

    fun connect() {
        if (mWebSocket == null) {
            mWebSocket = WebSocketManager()
            mWebSocket?.listener = ServicesStub()
        }
        // A wrapper kept from disAndReconnect is reused with its listener, and it is asked to
        // connect only when not already open.
        if (!mWebSocket!!.isConnect()) {
            mWebSocket?.connect()
        }
    }

    fun isLogin(): Boolean {
        return socketConf?.isLogin()?:false
    }

    fun disConnect() {
        socketConf?.log("IMWebSocket---关闭")
        mWebSocket?.disConnect()
        mWebSocket = null
    }

    fun disAndReconnect() {
        socketConf?.log("IMWebSocket---断开连接并重连")
        mWebSocket?.disConnect()
        // The status is set before connect, so it is already in place when the new attempt starts.
        authStatus = 2
        connect()
    }

    fun isConnect(): Boolean {
        return mWebSocket?.isConnect() ?: false
    }

    fun sendMsg(op: Long, body: String, seq: Long = 1L): Boolean {
        // Returns false when no wrapper exists, that is before connect or after disConnect.
        return mWebSocket?.send(op, body, seq) ?: false
    }

    private var mMsgCallBack: ISocketMsgBack? = null

    fun setMsgCallBack(back: ISocketMsgBack) {
        mMsgCallBack = back
    }

    @get:JvmName("msgCallBackValue")
    val msgCallBack: ISocketMsgBack?
        get() = mMsgCallBack

    fun getMsgCallBack(): ISocketMsgBack? {
        return mMsgCallBack
    }

    companion object {
        /**
         * The default lazy mode is synchronized, so concurrent first calls still get a single
         * instance.
         */
        @get:JvmName("instance")
        val instance: SocketManager by lazy { SocketManager() }
        @JvmStatic
        fun getInstance(): SocketManager = instance
    }


}
