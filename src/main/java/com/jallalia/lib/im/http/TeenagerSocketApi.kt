/*
 * Sends the two youth-mode requests over the socket client: setting a password with a status, and
 * resetting it by phone and code. Each returns a callback holder that the caller fills in. Both
 * build a parameter map and call sendTask. sendTask wraps the host, params, timeout and op in a
 * BaseTaskWrapper, attaches success and failure handlers and queues the task. Responses are parsed
 * into an untyped Any, so callers get Gson's default tree values. For example, a JSON object comes
 * back as a map and a number as a Double.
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

object TeenagerSocketApi : BaseSocketApi() {
    /**
     * 252 selects the encoded-payload branch in sendTask's success handler, so responses here are
     * decoded before they are parsed.
     */
    override var cmdOP = 252
    fun setTeenager(password: String,status: Int): SocketDataBack<Any> {
        val params = HashMap<String, Any>().apply {
            put("pass_word", password)
            put("status", status)
        }
        return sendTask("/user/youth_set", params)
    }

    fun resetTeenager(phone: String,code: String): SocketDataBack<Any> {
        val params = HashMap<String, Any>().apply {
            put("phone", phone)
            put("code", code)
        }
        return sendTask("/user/youth_psw_reset", params)
    }

    private fun sendTask(host: String, params: HashMap<String, Any>): SocketDataBack<Any> {
        val back = SocketDataBack<Any>()
        // The op is captured once here, so the handler compares against the value at send time
        // even if cmdOP changes before the response arrives.
        val op = cmdOP
        val wrapper = BaseTaskWrapper(host, params, outTimer, op, true)
        wrapper.setOnSuss { obj: Any?, responseMsg: String ->
            when (obj) {
                is JsonElement -> {
                    // A JSON null skips decoding and reports success with null data.
                    if (obj.isJsonNull) {
                        back.onSuss?.invoke(null, responseMsg)
                    } else {
                        try {
                            // cmdOP 252 carries an encoded payload: Zstd for the list endpoints, Base64 otherwise
                            val auto: Any? = if (op == 252) {
                                val data = when (host) {
                                    "/group/members", "/relation/friends", "/message/group/msg_read_list" -> {
                                        ZstdHelper.parse(obj.toString())
                                    }

                                    else -> {
                                        String(Base64Utils.decode(obj.toString()), Charsets.UTF_8)
                                    }
                                }
                                Mloger.d("host: $host\ndata: $data")
                                gson.fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                            } else {
                                Gson().fromJson<Any>(obj, object : TypeToken<Any>() {}.type)
                            }
                            back.onSuss?.invoke(auto, responseMsg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败${e}")
                            // The fixed code -1000 marks a local decode failure. Server failures
                            // instead pass through setOnFail with their own codes.
                            back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                        }
                    }
                }

                // String payloads are ignored
                is String -> {

                }

                else -> {
                    back.onSuss?.invoke(null, responseMsg)
                }
            }
        }.setOnFail { errCode: Int, errMsg: String, obj: Any? ->
            back.onFail?.invoke(errCode, errMsg, if (obj is JsonElement) obj else null)
        }
        SocketClient.sendTask(wrapper)
        // The holder is returned right after queuing. Any onSuss or onFail still unset when a
        // response is handled is skipped by the safe calls.
        return back
    }
}
