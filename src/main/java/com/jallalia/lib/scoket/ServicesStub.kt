/*
 * Receives WebSocket events and routes them to the reconnection, heartbeat, task and app
 * callbacks. onMessage splits one binary message into frames, each made of a 20-byte header
 * followed by a body decoded as UTF-8 text. Heartbeat replies update the heartbeat manager, and
 * frames with a positive sequence id are matched to pending tasks. All other frames go to the
 * callback registered on SocketManager.
 */
package com.jallalia.lib.scoket

import com.google.gson.Gson
import com.jallalia.lib.scoket.connect.ReConnectManager
import com.jallalia.lib.scoket.heart.SHBManager
import com.jallalia.lib.scoket.impl.ISocketMsgBack
import com.jallalia.lib.scoket.task.STaskManager
import com.jallalia.lib.scoket.utils.BruteForceCoding
import com.jallalia.lib.scoket.utils.SocketUtils
import okio.ByteString

class ServicesStub: WebSocketManager.IMWebSocketListener {
    override fun onOpen() {
        ReConnectManager.getInstance().startAuthUser()
        callBack?.onOpen()
    }

    override fun onMessage(bytes: ByteString) {
        val packet = bytes.toByteArray()
        var hadPacket = true
        var hadReadPackLen = 0 //已经读取的包长度
        val gson = Gson()
        while (hadPacket) {
            SocketUtils.logD(bytes.toString())
            val remaining = packet.size - hadReadPackLen
            // Fewer than 20 remaining bytes cannot hold a header, so any trailing bytes are
            // ignored.
            if (remaining < 20) {
                break
            }
            val headerLength = BruteForceCoding.decodeIntBigEndian(packet, hadReadPackLen, 4).toInt()
            val version = BruteForceCoding.decodeIntBigEndian(packet, hadReadPackLen + 4, 4).toInt()
            val operation = BruteForceCoding.decodeIntBigEndian(packet, hadReadPackLen + 8, 4).toInt()
            val sequenceId = BruteForceCoding.decodeIntBigEndian(packet, hadReadPackLen + 12, 4)
            val bodyLength = BruteForceCoding.decodeIntBigEndian(packet, hadReadPackLen + 16, 4).toInt()
            val packLength = headerLength.toLong() + bodyLength.toLong()
            // Because packLength must be positive, each pass advances the read offset, so the loop
            // always ends.
            if (headerLength < 0 || bodyLength < 0 || bodyLength > remaining - 20 ||
                packLength <= 0 || packLength > remaining) {
                break
            }
            val body = BruteForceCoding.tail(packet, hadReadPackLen + 20, bodyLength)
            val result = if (body == null) "" else String(body,Charsets.UTF_8)
            SocketUtils.logD("返回结果 operation:${operation}\nversion:${version}\nsequenceId:${sequenceId}\nbodyLength:${bodyLength}\nresult:$result")
            try {
                //收到心跳包返回
                if(operation==6){
                    SHBManager.getInstance().updateLastGetKeepTimeWithServer()
                }else{
                    //匹配到 seq 则需要进行单次任务回调
                    if(sequenceId>0){
                        val beanData = gson.fromJson(result, BeanData::class.java)
                        STaskManager.getInstance().receiveTaskRes(sequenceId,beanData.response)
                    }else {
                        callBack?.onMessage(operation, sequenceId, result)
                    }
                }
            }catch (e: Exception){
                // A parse or callback error only skips this frame, and the loop continues with the
                // next one.
                e.printStackTrace()
            }
            // Example: a 20-byte header with a 5-byte body gives a packLength of 25, so the next
            // frame is read from offset 25.
            hadReadPackLen += headerLength + bodyLength
            if (hadReadPackLen == packet.size) {
                hadPacket = false
            }
        }
    }

    override fun onClosed(code: Int, reason: String) {
        callBack?.onClosed(code,reason)
    }

    override fun onFailure(t: Throwable) {
        // Auth status 2 is set before reconnecting, and the app is notified last.
        SocketManager.getInstance().setAuthStatus(2)
        ReConnectManager.getInstance().startReConnect("ThrowableManager")
        callBack?.onFailure(t)
    }

    /**
     * This is read from SocketManager on each access, so a callback set later is picked up; if
     * none is set, notifications are skipped.
     */
    val callBack: ISocketMsgBack?
        get() = SocketManager.getInstance().getMsgCallBack()
}
