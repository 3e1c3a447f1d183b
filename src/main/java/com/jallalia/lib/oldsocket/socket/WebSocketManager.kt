/*
 * Wraps an OkHttp WebSocket as a SocketMg and as its own WebSocketListener. connect starts an
 * asynchronous attempt guarded by isConnecting, and onOpen, onClosed and onFailure update
 * isConnect and mWebSocket before forwarding to IMWebSocketListener. send frames a string body
 * behind a 16-byte big-endian header. Callbacks from a socket that is no longer mWebSocket are
 * mostly ignored, so a replaced connection cannot reset the current state.
 */
package com.jallalia.lib.oldsocket.socket

import com.jallalia.lib.umeng.UMengUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

class WebSocketManager : WebSocketListener(), SocketMg {

    private var isConnect = false
    /**
     * Renames the generated setter on the JVM, so it does not clash with the explicit setListener
     * of the same signature.
     */
    @set:JvmName("listenerValue")
    var listener: IMWebSocketListener? =
        null //自己写一个interface来监听当前类引发的内部变化

    fun setListener(listener: IMWebSocketListener?) {
        this.listener = listener
    }

    private var mWebSocket: WebSocket? = null

    private val isConnecting = AtomicBoolean(false)

    override fun isConnect(): Boolean = this.isConnect

    /**
     * During a pending attempt mWebSocket is already set but isConnect is false, so this reaches
     * initWebSocket, where the isConnecting guard stops it.
     */
    override fun connect(socket: String) {
        if (mWebSocket == null || !isConnect) {
            initWebSocket(socket)
        }
    }

    fun send(op: Long, body: String, seq: Long = 1): Boolean {
        log("sendMsg---(op:${op})--(body:${body})-----(seq:${seq})---------")
        return if (isConnect()) {
            //发起正常消息
            var bodyBit = body.toByteArray()

            // Header layout: a 4-byte total length, a 2-byte header length of 16, a 2-byte
            // constant, a 4-byte op and a 4-byte seq. That is 4+2+2+4+4 = 16 bytes.
            var headArray = ByteArray(16)
            //head
            var size = bodyBit.size + 16 //头部16位 + 主体长度 = 总长
            // Each call's return value is used as the offset for the next field.
            size = BruteForceCoding.encodeIntBigEndian(headArray, size.toLong(), 0, 4) + 0
            size = BruteForceCoding.encodeIntBigEndian(headArray, "16".toLong(), size, 2) + 0
            size = BruteForceCoding.encodeIntBigEndian(headArray, "1003".toLong(), size, 2) + 0
            size = BruteForceCoding.encodeIntBigEndian(headArray, op, size, 4) + 0
            size = BruteForceCoding.encodeIntBigEndian(headArray, seq, size, 4) + 0

            var bodyArray = bodyBit
            var sendByte = BruteForceCoding.add(headArray, bodyArray)
            return mWebSocket?.send(ByteBuffer.wrap(sendByte).toByteString()) ?: false
        } else false
    }

    override fun send(str: ByteString): Boolean {
        return if (mWebSocket != null && isConnect) {
            mWebSocket!!.send(str)
        } else false
    }

    /**
     * Closes with the normal closure code, then cancels. Setting mWebSocket to null means later
     * callbacks from the old socket no longer match it in onClosed.
     */
    override fun disConnect() {
        log("关闭连接 [mWebSocket]$mWebSocket [isConnect]$isConnect")
        try {
            mWebSocket?.close(1000, "退出登录")
            mWebSocket?.cancel()
            mWebSocket = null
            isConnect = false
        } catch (e: Exception) {
            e.printStackTrace()
            log("disConnect $e")
        }
    }

    //初始化webSocket
    private fun initWebSocket(socket: String) {
        Mloger.d("initWebSocket [isConnecting]${isConnecting} [socket]${socket}")

        // The flag is cleared only in onOpen, onClosed or onFailure, so a stalled attempt blocks
        // new ones until OkHttp reports its result.
        if (isConnecting.get()) return
        isConnecting.set(true)

        // Drops any previous socket before it is replaced.
        disConnect()
        Mloger.d("initWebSocket  $socket")
        // A new client is built for every attempt, with 10-second connect, read and write
        // timeouts.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
            .build()

        val request = Request.Builder()
            .addHeader("jx-language", TimeUtils.getLocaleProvider().language)
            .url(socket).build()
        // Returns at once; the outcome arrives later in onOpen or onFailure on OkHttp's threads.
        mWebSocket = client.newWebSocket(request, this)
        // 配置结束,让webSocket发起链接,消息在onMessage中接收
    }

    /**
     * Loads a PKCS12 client key store from assets into a TLS context with default trust managers.
     * Any exception is reported and gives null.
     */
    private fun sslAuth(): SSLSocketFactory? {
        try {
            val ks = KeyStore.getInstance("PKCS12")
            FileUtils.getFromAssets(Utils.getContext(), "XXXX.p12").use { ks.load(it, "XXXX".toCharArray()) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(ks, "XXXX".toCharArray())
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(kmf.keyManagers, null, SecureRandom())
            return sslContext.socketFactory
        } catch (e: Exception) {
            UMengUtils.reportError("证书异常", e)
        }
        return null
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        isConnect = true
        // The socket is also stored when the attempt starts; send() returns false until isConnect is set here.
        mWebSocket = webSocket
        isConnecting.set(false)
        log("client onOpen")
        log("client request header: ${response.request.headers}")
        log("client response header:${response.headers}")
        log("client response:${response}")

        listener?.onOpen()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        listener?.onMessage(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)

        log("onMessage message---ByteString:${bytes}")
        listener?.onMessage(bytes)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        log("onClosing code:${code} reason:${reason}")
    }

    /**
     * Always clears the pending-attempt flag and notifies the listener, but clears the connection
     * state only when the current socket closed.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        log("onClosed code:${code} reason:${reason}")
        isConnecting.set(false)
        if (webSocket === mWebSocket) {
            isConnect = false
            mWebSocket = null
        }
        listener?.onClosed(code, reason)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        log("client onFailure")
        log("throwable:[message]${t.message} [cause]${t.cause}")
        log("response:${response}")
        // Skips failures from a replaced socket while a newer one is held. When mWebSocket is
        // null, the failure is still processed.
        if (mWebSocket != null && webSocket !== mWebSocket) return
        isConnecting.set(false)
        isConnect = false
        listener?.onFailure(t, response)
    }

    fun log(d: String) {
        Mloger.d("Old Socket: $d")
    }

    /**
     * Receives the connection events and messages that this class forwards.
     */
    interface IMWebSocketListener {
        fun onClosed(code: Int, reason: String)
        fun onFailure(t: Throwable, response: Response?)
        fun onMessage(text: String)
        fun onMessage(bytes: ByteString)
        fun onOpen()
    }

}
