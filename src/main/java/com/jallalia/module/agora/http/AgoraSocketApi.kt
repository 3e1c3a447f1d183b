/*
 * Builds and sends call-related requests over the long-lived socket connection: a token request to
 * "/index/voice_video_token", a call request to "/relation/decide" and an end-of-call report to
 * "/analysis/single_video". Each method packs its arguments into a parameter map and wraps it in a
 * BaseTaskWrapper with the route, the shared timeout and the command code. It then hands the
 * wrapper to SocketClient and returns a SocketDataBack that is filled in later. The success
 * handler turns the payload into a typed result, and any parse error is passed to onFail instead.
 */
package com.jallalia.module.agora.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.agora.bean.BeanAgoraToken
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object AgoraSocketApi : BaseSocketApi() {

    /**
     * 0xFC equals 252, the value each success handler tests for, so with this default every
     * non-null JSON payload takes the decode-then-parse path.
     */
    override var cmdOP: Int = 0xFC// 请求指令

    // ---------------------------------------------------------------------------------------------
    // 关于Agora
    // ---------------------------------------------------------------------------------------------

    /**
     * 获取token
     */
    fun getAgoraToken(id: Long, fromType: Int): SocketDataBack<BeanAgoraToken> {
        // Keys here are the wire parameter names; the Kotlin argument names differ, e.g. id is
        // sent as target_id.
        val map = HashMap<String, Any>()
        map["target_id"] = id
        map["type"] = fromType
        val host = "/index/voice_video_token"
        val back = SocketDataBack<BeanAgoraToken>()
        // Copies the property values into locals so the success handler sees the command code that
        // was in effect when this task was built, even if the var is reassigned before the
        // response arrives.
        val cmdOP = cmdOP
        val outTimer = outTimer
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        wrapper.setOnSuss { data, msg ->
            if (data is JsonElement) {
                // A JSON null payload is treated as success with a null result, not as a failure.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    // The route is "/index/voice_video_token", which matches none of the three
                    // listed routes, so the Base64 branch always runs for this method.
                    val result: BeanAgoraToken? = if (cmdOP == 252) {
                        // 这几个接口返回zstd压缩数据，其余为Base64编码
                        val s = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            val decodedData = Base64Utils.decode(data.toString())
                            String(decodedData, Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $s")
                        // The Base64 payload is decoded as UTF-8 text before it is parsed, so the
                        // shared gson instance receives a JSON string, not a tree.
                        gson.fromJson<BeanAgoraToken>(s, object : TypeToken<BeanAgoraToken>() {}.type)
                    } else {
                        // When the command code is not 252, the JsonElement tree is mapped
                        // directly to the bean with a new Gson instance.
                        Gson().fromJson<BeanAgoraToken>(data, object : TypeToken<BeanAgoraToken>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Any exception from decoding or parsing becomes failure code -1000 with the
                    // HttpCons.ERROR_NET message and no data.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            // A String payload triggers neither callback. Any other non-JsonElement value,
            // including null, is reported as success with a null result.
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        // Both callbacks are attached to the wrapper before it is handed to SocketClient.
        SocketClient.sendTask(wrapper)
        // Returned before any response arrives, so the caller sets onSuss and onFail on it
        // afterwards. Each invoke uses ?., so a callback left unset is skipped.
        return back
    }

    /**
     * 发起视频通话
     */
    fun sendCallVideo(id: Long, fromType: String): SocketDataBack<BeanAgoraToken> {
        val map = HashMap<String, Any>()
        map["user_id"] = id
        map["entrance"] = fromType
        // The platform is fixed to "Android" on every call request, and the String fromType is
        // sent as entrance.
        map["platform"] = "Android"
        val host = "/relation/decide"
        val back = SocketDataBack<BeanAgoraToken>()
        val cmdOP = cmdOP
        val outTimer = outTimer
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        wrapper.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    // "/relation/decide" is not among the listed routes either, so with command
                    // code 252 the payload is always Base64-decoded.
                    val result: BeanAgoraToken? = if (cmdOP == 252) {
                        // 这几个接口返回zstd压缩数据，其余为Base64编码
                        val s = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            val decodedData = Base64Utils.decode(data.toString())
                            String(decodedData, Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $s")
                        gson.fromJson<BeanAgoraToken>(s, object : TypeToken<BeanAgoraToken>() {}.type)
                    } else {
                        Gson().fromJson<BeanAgoraToken>(data, object : TypeToken<BeanAgoraToken>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        return back
    }

    /**
     * 单聊视频结束上报
     */
    fun reportSingleVideoRtc(userId: Long, receiverId: Long, room: String, voiceDuration: Int): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        map["receiver_id"] = receiverId
        map["room"] = room
        // The voiceDuration argument is sent under the key video_duration.
        map["video_duration"] = voiceDuration
        val host = "/analysis/single_video"
        val back = SocketDataBack<Any>()
        val cmdOP = cmdOP
        val outTimer = outTimer
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        wrapper.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    // The route "/analysis/single_video" also takes the Base64 branch when the
                    // command code is 252.
                    val result: Any? = if (cmdOP == 252) {
                        // 这几个接口返回zstd压缩数据，其余为Base64编码
                        val s = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            val decodedData = Base64Utils.decode(data.toString())
                            String(decodedData, Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $s")
                        // Parsing into Any gives Gson's generic structures (maps, lists, strings,
                        // booleans), and JSON numbers come back as Double. For example, a count of
                        // 3 arrives as 3.0.
                        gson.fromJson<Any>(s, object : TypeToken<Any>() {}.type)
                    } else {
                        Gson().fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        return back
    }

}
