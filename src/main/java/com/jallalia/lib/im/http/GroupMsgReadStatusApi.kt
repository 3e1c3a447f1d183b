/*
 * Sends group-message read-status requests over the long-lived socket connection and delivers the
 * parsed replies through SocketDataBack handlers or a suspending call. Each public method builds a
 * parameter map and passes it to the private sendTask. sendTask wraps the map in a BaseTaskWrapper
 * with this object's cmdOP, hands it to SocketClient, and on success decodes the payload into the
 * requested type with Gson. Replies arrive asynchronously, so callers must set handlers on the
 * returned SocketDataBack for anything to reach them.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.MOErrorException
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.bean.BeanGroupMsgReadCount
import com.jallalia.lib.im.bean.BeanGroupMsgReadUser
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

object GroupMsgReadStatusApi : BaseSocketApi(){
    override var cmdOP: Int = 252

    /**
     * @param groupId 群组ID
     * @param msgIds 消息ID
     */
    fun markGroupMsgsRead(groupId: Long, msgIds:MutableList<Long>):SocketDataBack<Any>{
        val params = hashMapOf<String,Any>()
        params["group_id"] = groupId
        params["msg_readtime"] = msgIds
        val back = SocketDataBack<Any>()
        sendTask("/message/group/mark_read", params, back, outTimer)
        return back
    }


    fun groupMsgReadUsers(groupId:Long, msgServerId:Long):SocketDataBack<List<BeanGroupMsgReadUser>>{
        val params = hashMapOf<String,Any>()
        params["group_id"] = groupId
        params["msg_id"] = msgServerId
        // A fixed page of 20 starting at cursor 0 means only the first page of readers is
        // requested.
        params["size"] = 20
        params["cursor"] = 0
        val back = SocketDataBack<List<BeanGroupMsgReadUser>>()
        sendTask("/message/group/msg_read_list", params, back, outTimer)
        return back
    }

    suspend fun getMsgsReadCount(groupId: Long, msgIds:List<Long>): List<BeanGroupMsgReadCount>? {
        val params = hashMapOf<String,Any>()
        params["group_id"] = groupId
        params["msg_ids"] = msgIds
        return suspendCancellableCoroutine { cont->
            val back = SocketDataBack<List<BeanGroupMsgReadCount>>()
            // Uses a 2500 ms timeout instead of outTimer.
            sendTask("/message/group/msg_read_count", params, back, 2500L)
            // data may be null when the payload is JSON null or a non-string, non-JsonElement
            // value. Every failure, including parse errors reported as -1000, resumes the
            // coroutine with MOErrorException.
            back.setOnSuss_2 { data, _ ->
                cont.resume(data)
            }.setOnFail_2 { code, errMsg, _ ->
                cont.resumeWithException(MOErrorException(code, errMsg))
            }
        }
    }

    /**
     * 发送长连接任务, 并将返回数据解析后回调给 [back]
     */
    private inline fun <reified T> sendTask(host: String, params: HashMap<String, Any>, back: SocketDataBack<T>, outTimer: Long) {
        // Copies cmdOP into a local, so the success lambda sees the value it had when the task was
        // sent, even though cmdOP is a var.
        val cmdOP = cmdOP
        val wrapper = BaseTaskWrapper(host, params, outTimer, cmdOP, true)
        wrapper.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // The 252 branch decodes a text payload before parsing; other cmdOP values
                        // parse the JsonElement directly.
                        val result: T = if (cmdOP == 252) {
                            // 这几个接口的数据是 zstd 压缩的, 其余为 Base64 编码
                            val json = if (host != "/group/members"
                                && host != "/relation/friends"
                                && host != "/message/group/msg_read_list") {
                                val decodedData = Base64Utils.decode(data.toString())
                                String(decodedData, Charsets.UTF_8)
                            } else {
                                ZstdHelper.parse(data.toString())
                            }
                            Mloger.d("host: $host\ndata: $json")
                            // T is reified, so the TypeToken keeps the full generic type, for
                            // example List<BeanGroupMsgReadCount>, rather than an erased List.
                            gson.fromJson(json, object : TypeToken<T>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<T>() {}.type)
                        }
                        back.onSuss?.invoke(result, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Any decode or Gson exception becomes failure code -1000 with
                        // HttpCons.ERROR_NET.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, errMsg, errorData ->
            back.onFail?.invoke(code, errMsg, errorData as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
    }
}
