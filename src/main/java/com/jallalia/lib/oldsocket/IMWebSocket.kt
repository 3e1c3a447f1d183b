/*
 * Keeps one process-wide WebSocketManager connection, splits each binary frame into packets and
 * hands every packet to each registered IProtocolProcessor. connect builds the manager on first
 * use and registers this object as its listener. disConnect drops the manager and resets
 * authStatus, so the next connect builds a fresh one. Processors live in a static list that
 * onOpen, onFailure and onMessage all read, so a processor added late misses earlier events.
 * HeartBeatManager reads isLogin to decide whether to keep sending heartbeats.
 */
package com.jallalia.lib.oldsocket

import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.oldsocket.interfaces.IProtocolProcessor
import com.jallalia.lib.oldsocket.socket.BruteForceCoding
import com.jallalia.lib.oldsocket.socket.WebSocketManager
import com.jallalia.lib.umeng.UMengUtils
import com.tencent.mars.xlog.Mloger
import okhttp3.Response
import okio.ByteString

class IMWebSocket: WebSocketManager.IMWebSocketListener {

    var isLogin = false
    var authStatus = WSConnect.NOT

    private var mWebSocket: WebSocketManager? = null

    companion object {
        /**
         * Processors are called in the order they were added, and each callback goes to every
         * processor in the list.
         */
        val iProtocolProcessors = mutableListOf<IProtocolProcessor>()
        @get:JvmName("instance")
        val instance : IMWebSocket by lazy {IMWebSocket()}
        @JvmStatic
        fun getInstance(): IMWebSocket = instance
        fun addProtocolProcessor(ipp: IProtocolProcessor){iProtocolProcessors.add(ipp)}
    }

    override fun onMessage(text: String) {
    }

    /**
     * One frame can hold several packets back to back. The first 4 bytes of each packet's 16-byte
     * header give the full packet length, header included, and offset moves forward one packet at
     * a time.
     */
    override fun onMessage(bytes: ByteString) {
        val bs: ByteArray = bytes.toByteArray()

        if(bytes.size == 0) return
        var offset = 0
        while (true) {
            // 包头16字节: 长度(4) ... 版本(2,偏移6) 操作(4,偏移8) 序列号(4,偏移12)
            if (bs.size - offset < 16) {
                log("包头长度不足---offset:$offset size:${bs.size}")
                break
            }
            val len = BruteForceCoding.decodeIntBigEndian(bs, offset, 4).toInt()
            // A length under 16 cannot hold a header, and one past the remaining bytes means a
            // truncated packet. Either case stops parsing, but packets already dispatched stay
            // delivered.
            if (len < 16 || len > bs.size - offset) {
                log("包长度无效---len:$len offset:$offset size:${bs.size}")
                break
            }
            // The body is the bytes after the header up to len. For example, len 20 at offset 0
            // gives body bytes 16 to 19.
            val bodyBytes = BruteForceCoding.tail(bs, offset + 16, len - 16)
            val result = String(bodyBytes!!, Charsets.UTF_8)
            val operation = BruteForceCoding.decodeIntBigEndian(bs, offset + 8, 4).toInt()
            val version = BruteForceCoding.decodeIntBigEndian(bs, offset + 6, 2).toInt()
            // The sequence id stays a Long to match makeMsgContent's parameter.
            val sequenceId = BruteForceCoding.decodeIntBigEndian(bs, offset + 12, 4)
            log(
                "len:" + len + "\noperation:" + operation + "\nversion:" + version + "\n" +
                    "sequenceId:" + sequenceId + "\nresult:" + result
            )
            // If one processor throws, the error is reported, the remaining processors skip this
            // packet, and parsing goes on with the next packet.
            try {
                iProtocolProcessors.forEach { it.makeMsgContent(operation, sequenceId, result) }

            } catch (e: Exception) {
                UMengUtils.reportError(
                    "消息处理异常\n" + "operation:" + operation + "\nversion:" + version +
                        "\n" + "sequenceId:" + sequenceId + "\nresult:" + result + "\n", e
                    )
            }
            // For example, a 50-byte frame with packets of 20 and 30 bytes moves offset from 0 to
            // 20 to 50, then stops. Five stray trailing bytes would instead fail the header check.
            offset += len
            if (offset == bs.size) {
                log("offset---$offset")
                break
            }
        }
    }

    override fun onOpen() {
        iProtocolProcessors.forEach { it.onSocketOpen() }
    }

    override fun onClosed(code: Int, reason: String) {
    }

    override fun onFailure(t: Throwable, response: Response?) {
        log("IMWebSocket---关闭 ${t.message}")
        // With no response, processors receive a null code.
        iProtocolProcessors.forEach { it.onSocketError(t, response?.code) }
    }

    fun connect(socket: String) {
        if(mWebSocket == null){
            mWebSocket = WebSocketManager()
            mWebSocket?.setListener(this)
        }
        // An already connected manager is reused as it is, not reconnected.
        if (!mWebSocket!!.isConnect()){
            mWebSocket?.connect(socket)
        }
    }

    fun disConnect(){
        log("IMWebSocket---关闭")
        mWebSocket?.disConnect()
        authStatus = WSConnect.NOT
        // Clearing the field makes the next connect build a new manager and register the listener
        // again.
        mWebSocket = null
    }

    fun isConnect():Boolean{
       return mWebSocket?.isConnect() ?: false
    }

    fun sendMsg(op: WSEnum, body: String, seq: Long = 1L): Boolean {
        return sendMsg(op.op.toLong(), body,seq)
    }

    fun sendMsg(op: Long,body: String, seq: Long = 1L):Boolean{
        // Returns false when no manager exists.
        return mWebSocket?.send(op,body,seq) ?: false
    }

    fun log(d:String){
         Mloger.d(d)
    }
}
