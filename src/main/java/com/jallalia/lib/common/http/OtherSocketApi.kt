/*
 * Sends three analytics requests over the socket connection and hands each reply to the caller
 * through a SocketDataBack. Each function builds a parameter map, wraps it in a BaseTaskWrapper
 * with its path, outTimer and cmdOP, attaches success and failure handlers, queues it with
 * SocketClient.sendTask and returns the holder at once. The handlers read back.onSuss and
 * back.onFail when they run, so callbacks set on the returned holder before a reply arrives are
 * the ones invoked.
 */
package com.jallalia.lib.common.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object OtherSocketApi : BaseSocketApi() {

    /**
     * Sends os fixed at 1, the enum's integer value (SaveMoneyAccount sends 4) and the current
     * user id.
     */
    fun analysisOfficial(type: MaidianOfficialType): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["os"] = 1
        map["official_type"] = type.value
        // A missing user id is sent as 0L instead of leaving the key out.
        map["user_id"] = UserInfoUtils.getInstance().userId ?: 0L
        val back = SocketDataBack<Any>()
        val host = "/analysis/official"
        // Copied once, so the value given to the wrapper and the one that picks the decoding
        // branch below stay equal even if the property is reassigned later.
        val cmdOP = cmdOP
        val task = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        // A JSON null reply gives onSuss(null), a String reply gives no callback at all, and any
        // other non-JsonElement reply gives onSuss(null).
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    // This path matches none of the three listed, so with 0xFC the reply is
                    // Base64-decoded to UTF-8 text and then parsed.
                    val result: Any? = if (cmdOP == 0xFC) {
                        //协议解析，这几个接口的数据需要解压，其余为 Base64
                        val text = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(data.toString())
                        } else String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                        Mloger.d("host: $host\ndata: $text")
                        gson.fromJson(text, object : TypeToken<Any>() {}.type)
                    } else
                        Gson().fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Any decoding or parsing error reaches the caller as code -1000 with
                    // HttpCons.ERROR_NET and no data.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            } else if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, des, data ->
            back.onFail?.invoke(code, des, data as? JsonElement)
        }

        // Sent only after both handlers are attached; on failure the data is passed on only when
        // it is a JsonElement, otherwise null.
        SocketClient.sendTask(task)
        return back
    }

    fun analysisShareRecord(): SocketDataBack<Any> {
        // No parameters are sent; the path alone identifies the request.
        val map = HashMap<String, Any>()
        val back = SocketDataBack<Any>()
        val host = "/analysis/share_record"
        val cmdOP = cmdOP
        val task = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    // Decodes as analysisOfficial does; this path is also outside the Zstd list,
                    // so the Base64 branch applies.
                    val result: Any? = if (cmdOP == 0xFC) {
                        //协议解析，这几个接口的数据需要解压，其余为 Base64
                        val text = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(data.toString())
                        } else String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                        Mloger.d("host: $host\ndata: $text")
                        gson.fromJson(text, object : TypeToken<Any>() {}.type)
                    } else
                        Gson().fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            } else if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, des, data ->
            back.onFail?.invoke(code, des, data as? JsonElement)
        }

        SocketClient.sendTask(task)
        return back
    }

    /**
     * Sends both ids, the room and voice_duration exactly as given, with no range check on the
     * duration.
     */
    fun reportSingleVoiceRtc(userId: Long, receiverId: Long, room: String, voiceDuration: Int): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        map["receiver_id"] = receiverId
        map["room"] = room
        map["voice_duration"] = voiceDuration
        val back = SocketDataBack<Any>()
        val host = "/analysis/single_voice"
        val cmdOP = cmdOP
        val task = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        task.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    // /analysis/single_voice also falls to the Base64 branch.
                    val result: Any? = if (cmdOP == 0xFC) {
                        //协议解析，这几个接口的数据需要解压，其余为 Base64
                        val text = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(data.toString())
                        } else String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                        Mloger.d("host: $host\ndata: $text")
                        gson.fromJson(text, object : TypeToken<Any>() {}.type)
                    } else
                        Gson().fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            } else if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, des, data ->
            back.onFail?.invoke(code, des, data as? JsonElement)
        }

        SocketClient.sendTask(task)
        return back
    }

    /**
     * Every function here copies this 0xFC, which routes replies through Base64 or Zstd text
     * decoding instead of direct JSON parsing.
     */
    override var cmdOP: Int = 0xFC
}
