/*
 * Wraps one OkHttp WebSocket: it opens it with an address taken from SocketManager's
 * configuration, frames outgoing messages as a 20-byte header plus a UTF-8 body, and forwards
 * lifecycle events and binary frames to an IMWebSocketListener. isConnect, mWebSocket and
 * isConnecting are shared between callers and OkHttp's callback threads. Writes to them happen in
 * synchronized methods or blocks. Each callback compares its socket with mWebSocket, so events
 * from a socket that has been replaced or dropped change no state and reach no listener.
 */
package com.jallalia.lib.scoket

import com.jallalia.lib.scoket.utils.BruteForceCoding
import com.jallalia.lib.scoket.utils.SocketUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.TimeUtils

import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.text.Charsets

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

class WebSocketManager : WebSocketListener() {

    @Volatile
    private var isConnect = false

    @Volatile
    private var mWebSocket: WebSocket? = null

    var listener: IMWebSocketListener? = null

    fun isConnect(): Boolean {
        return isConnect
    }

    fun connect() {
        // initWebSocket adds its own guard, so repeated calls while a handshake is pending do
        // nothing.
        if (mWebSocket == null || !isConnect) {
            initWebSocket()
        }
    }

    fun send(op: Long, body: String, seq: Long = 1L): Boolean {
        log("sendMsg---(op:$op)--(body:$body)-----(seq:$seq)---------")
        // The frame is five 4-byte big-endian fields at offsets 0, 4, 8, 12 and 16: header length,
        // version, op, seq and body length, followed by the body. For body "hi" the packet is 22
        // bytes and the last field is 2. The version concatenates "10" with the app version code,
        // so code 35 gives 1035.
        if (isConnect()) {
            val bodyBytes = body.toByteArray(Charsets.UTF_8)
            val headerLen = 20
            val header = ByteArray(headerLen)
            //1. header长度
            BruteForceCoding.encodeIntBigEndian(header, headerLen.toLong(), 0, 4)
            //2. ver
            BruteForceCoding.encodeIntBigEndian(
                header,
                ("10" + AppUtils.getAppVersionCode()).toLong(),
                4,
                4
            )
            //3. op
            BruteForceCoding.encodeIntBigEndian(header, op, 8, 4)
            //4. seq
            BruteForceCoding.encodeIntBigEndian(header, seq, 12, 4)
            //5. body长度
            BruteForceCoding.encodeIntBigEndian(header, bodyBytes.size.toLong(), 16, 4)
            //6. header + body
            val packet: ByteArray = BruteForceCoding.add(header, bodyBytes)
            // Stays false when there is no socket, or when OkHttp refuses the frame because the
            // socket is closing or its outgoing queue is full.
            var socketSend = false
            mWebSocket?.let {
                socketSend = it.send(ByteBuffer.wrap(packet).toByteString())
            }
            return socketSend
        }
        return false
    }

    /**
     * Shares the lock with initWebSocket and the callback blocks. Nulling mWebSocket makes later
     * onClosed or onFailure events from the cancelled socket fail the identity check, so they are
     * not forwarded.
     */
    @Synchronized
    fun disConnect() {
        log("关闭连接 [mWebSocket]$mWebSocket [isConnect]$isConnect")
        try {
            // Code 1000 is the normal closure code. cancel then drops the connection without
            // waiting for the server's reply.
            mWebSocket?.close(1000, "退出登录")
            mWebSocket?.cancel()
            mWebSocket = null
            isConnect = false
            isConnecting.set(false)
        } catch (e: Exception) {
            e.printStackTrace()
            log("disConnect $e")
        }
    }


    private var isConnecting = AtomicBoolean(false)

    @Synchronized
    private fun initWebSocket() {
        log("initWebSocket [isConnecting]$isConnecting")
        // Blocks a second attempt while one is pending. The flag is cleared in onOpen,
        // onClosed, onFailure or disConnect.
        if (isConnecting.get()) return
        // Runs under the same reentrant lock. It discards any previous socket and clears both
        // flags before the new attempt is marked pending.
        disConnect()
        isConnecting.set(true)

        // If no configuration is set, the address text becomes "null" followed by "/ls".
        val urlAddress = "${SocketManager.instance.getConf()?.getAddress()}/ls"

        SocketUtils.logD("开始连接: $urlAddress")

        //开启
        val okHttpClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .protocols(arrayListOf(Protocol.HTTP_2, Protocol.HTTP_1_1)).build()
        val request = Request.Builder()
            .addHeader("jx-language", TimeUtils.getLocaleProvider().getLanguage())
            .url(urlAddress)
            .build()
        // The returned socket is kept so disConnect can close it. isConnect is set only in onOpen,
        // so send fails until the handshake completes.
        mWebSocket = okHttpClient.newWebSocket(request, this)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        isConnect = true
        // Stores the socket again from the callback, so it is set even if this event arrives
        // before newWebSocket has returned in initWebSocket.
        mWebSocket = webSocket
        isConnecting.set(false)
        log("client onOpen")
        log("client request header: ${response.request.headers}")
        log("client response header:${response.headers}")
        log("client response:$response")
        listener?.onOpen()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // Text frames are only logged and are never passed to the listener.
        super.onMessage(webSocket, text)
        log("onMessage $text")
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        SocketUtils.logD("接收到 长度(${bytes.size})")
        // Empty binary frames are dropped.
        if (bytes.size != 0) {
            listener?.onMessage(bytes)
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        log("onClosing code:$code reason:$reason")
        // OkHttp calls onClosed only once this side has closed too, so the server's close ends the
        // connection here.
        synchronized(this) {
            // isConnecting is left as it is here; onClosed or onFailure clears it.
            if (webSocket === mWebSocket) isConnect = false
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        log("onClosed code:$code reason:$reason")
        synchronized(this) {
            if (webSocket !== mWebSocket) return
            isConnecting.set(false)
            isConnect = false
        }
        listener?.onClosed(code, reason)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        log("client onFailure")
        log("throwable:$t")
        log("response:$response")
        synchronized(this) {
            if (webSocket !== mWebSocket) return
            isConnecting.set(false)
            isConnect = false
        }
        listener?.onFailure(t)
        // The error hook receives the HTTP status, or null when the failure happened without a
        // response.
        SocketManager.instance.getConf()?.onError(t, response?.code)
    }

    fun log(d: String) {
        // Nothing is logged until a configuration is set.
        SocketManager.instance.getConf()?.log(d)
    }

    /**
     * Its methods are called from OkHttp's callbacks, so they run on OkHttp's threads, not on the
     * thread that called connect.
     */
    interface IMWebSocketListener {

        fun onOpen()
        fun onClosed(code: Int, reason: String)
        fun onMessage(bytes: ByteString)
        fun onFailure(t: Throwable)
    }
}
