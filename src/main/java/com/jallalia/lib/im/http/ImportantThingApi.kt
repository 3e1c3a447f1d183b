/*
 * Three socket requests for analysis endpoints each build a parameter map, wrap it with the
 * endpoint path and the shared command code in a BaseTaskWrapper, hand it to SocketClient, and
 * return a SocketDataBack at once. The reply arrives later through the wrapper's success or
 * failure callback, which forwards it to whatever onSuss or onFail the caller has set on the
 * returned object. A JSON reply is Base64-decoded to text when the command code is 252, logged,
 * and parsed with Gson into a generic value, and parse errors become a failure with code -1000.
 * Handlers still null when a reply arrives are skipped silently by the safe calls.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object ImportantThingApi : BaseSocketApi() {

    /**
     * Sent with every task; the callbacks compare their captured copy with 252 to choose between
     * Base64 decoding and direct Gson conversion.
     */
    override var cmdOP: Int = 252

    /**
     * 重要消息
     */
    fun analysisImportantMessage():  SocketDataBack<Any> {
        // No parameters are sent, so the endpoint is named only by host.
        val mapInput = HashMap<String, Any>()
        val back = SocketDataBack<Any>()
        val host = "/analysis/important_message"
        // Copied into a local so the callback, which runs later, uses the code current when this
        // request was built, even if the property is reassigned in between.
        val cmdOP = this.cmdOP
        val task = BaseTaskWrapper(host, mapInput, outTimer, cmdOP, true)
            .setOnSuss { data, msg: String ->
                if (data is JsonElement) {
                    // A JSON null reply counts as success with no data instead of going through
                    // decoding.
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)
                    } else {
                        try {
                            var dataTarget: Any? = null
                            if (cmdOP == 252) {
                                // host is fixed to "/analysis/important_message", which matches
                                // none of the three listed paths, so this condition is always true
                                // and the Base64 branch is taken.
                                val result = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list") {
                                    String(Base64Utils.decode(data.toString()))
                                } else {
                                    ZstdHelper.parse(data.toString())
                                }
                                Mloger.d("host: $host\ndata: $result")
                                // TypeToken<Any> leaves the shape to Gson, so a JSON object comes
                                // back as a map, an array as a list and a number as a Double.
                                dataTarget = gson.fromJson<Any>(result, object : TypeToken<Any>() {}.type)
                            } else {
                                // Without code 252 the JsonElement is converted directly with a
                                // fresh Gson instance, with no decoding or logging.
                                dataTarget = Gson().fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                            }
                            back.onSuss?.invoke(dataTarget, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            // Any decode or parse exception is reported as failure code -1000 with
                            // HttpCons.ERROR_NET and a null payload.
                            back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    }
                } else if(data is String){
                    // plain string payloads are ignored
                }else{
                    // Any other payload, including a Kotlin null, is reported as success with no
                    // data, while a String payload triggers no callback at all.
                    back.onSuss?.invoke(null, msg)
                }
            }
            .setOnFail { code: Int, msg: String, ele: Any? ->
                back.onFail?.invoke(code, msg, ele as? JsonElement)
            }
        SocketClient.sendTask(task)
        // The returned object is the one both callbacks captured, so handlers set on it later are
        // the ones invoked.
        return back
    }

    /**
     * 重要人
     */
    fun analysisImportantUser():  SocketDataBack<Any> {
        val mapInput = HashMap<String, Any>()
        val back = SocketDataBack<Any>()
        // Same flow as analysisImportantMessage with only the host changed; this path also misses
        // the three listed paths, so Base64 decoding applies.
        val host = "/analysis/important_user"
        val cmdOP = this.cmdOP
        val task = BaseTaskWrapper(host, mapInput, outTimer, cmdOP, true)
            .setOnSuss { data, msg: String ->
                if (data is JsonElement) {
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)
                    } else {
                        try {
                            var dataTarget: Any? = null
                            if (cmdOP == 252) {
                                val result = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list" ) {
                                    String(Base64Utils.decode(data.toString()))
                                } else {
                                    ZstdHelper.parse(data.toString())
                                }
                                Mloger.d("host: $host\ndata: $result")
                                dataTarget = gson.fromJson<Any>(result, object : TypeToken<Any>() {}.type)
                            } else {
                                dataTarget = Gson().fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                            }
                            back.onSuss?.invoke(dataTarget, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    }
                } else if(data is String){
                    // plain string payloads are ignored
                }else{
                    back.onSuss?.invoke(null, msg)
                }
            }
            .setOnFail { code: Int, msg: String, ele: Any? ->
                back.onFail?.invoke(code, msg, ele as? JsonElement)
            }
        SocketClient.sendTask(task)
        return back
    }


    /**
     * 上传重要消息  /analysis/important_message_record
     */
    fun analysisImportantMessageRe(sender_id: Long, receiver_id: Long?, group_id: Long?, type: Int, send_time: Long): SocketDataBack<Any> {
        // sender_id, type and send_time are always set, and os is fixed to "android".
        val mapInput = HashMap<String, Any>()
        mapInput["sender_id"] = sender_id
        // receiver_id and group_id are added only when non-null, so a missing value drops the key
        // instead of sending null; a group message with receiver_id null sends sender_id,
        // group_id, os, type and send_time.
        if (receiver_id != null) {
            mapInput["receiver_id"] = receiver_id
        }
        if (group_id != null) {
            mapInput["group_id"] = group_id
        }
        mapInput["os"] = "android"
        mapInput["type"] = type
        mapInput["send_time"] = send_time
        val back = SocketDataBack<Any>()
        val host = "/analysis/important_message_record"
        val cmdOP = this.cmdOP
        val task = BaseTaskWrapper(host, mapInput, outTimer, cmdOP, true)
            .setOnSuss { data, msg: String ->
                if (data is JsonElement) {
                    if (data.isJsonNull) {
                        back.onSuss?.invoke(null, msg)
                    } else {
                        try {
                            var dataTarget: Any? = null
                            if (cmdOP == 252) {
                                // For "/analysis/important_message_record" this condition is
                                // likewise always true.
                                val result = if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list" ) {
                                    String(Base64Utils.decode(data.toString()))
                                } else {
                                    ZstdHelper.parse(data.toString())
                                }
                                Mloger.d("host: $host\ndata: $result")
                                dataTarget = gson.fromJson<Any>(result, object : TypeToken<Any>() {}.type)
                            } else {
                                dataTarget = Gson().fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                            }
                            back.onSuss?.invoke(dataTarget, msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    }
                } else if(data is String){
                    // plain string payloads are ignored
                }else{
                    back.onSuss?.invoke(null, msg)
                }
            }
            .setOnFail { code: Int, msg: String, ele: Any? ->
                back.onFail?.invoke(code, msg, ele as? JsonElement)
            }
        // The send and return follow the same pattern as the two requests above.
        SocketClient.sendTask(task)
        return back
    }


}
