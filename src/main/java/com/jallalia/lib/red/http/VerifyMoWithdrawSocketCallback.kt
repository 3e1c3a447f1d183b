/*
 * Decodes a socket reply for one command and host into a BeanBase and reports it through
 * SocketDataBack. For command 252 the element's text is first unpacked and then read with the
 * api's Gson: ZstdHelper for three listed hosts, Base64 to UTF-8 for every other host. Other
 * commands are read straight from the element. Any exception in decoding or parsing turns into
 * onFail with code -1000.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

/**
 * Turns a socket reply into SocketDataBack<BeanBase> results. JSON is parsed to BeanBase, a JSON null gives
 * success with null data, and a String payload gets no callback.
 */
internal class VerifyMoWithdrawSocketCallback(
    private val back: SocketDataBack<BeanBase>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    val data = when (cmdOP) {
                        // Command 252 carries its JSON as encoded text inside the element, so
                        // o.toString() is decoded first, and the host decides which decoder
                        // applies.
                        252 -> {
                            // These hosts deliver zstd-compressed payloads, all others Base64-encoded text
                            val json = when (host) {
                                "/group/members",
                                "/relation/friends",
                                "/message/group/msg_read_list" -> ZstdHelper.parse(o.toString())
                                else -> {
                                    val str = Base64Utils.decode(o.toString()).toString(Charsets.UTF_8)
                                    str
                                }
                            }
                            // Logs the decoded JSON with its host for each 252 reply before
                            // parsing.
                            Mloger.d("host: $host\ndata: $json")
                            api.gson.fromJson<BeanBase>(
                                json,
                                object : TypeToken<BeanBase>() {}.type
                            )
                        }
                        else -> {
                            // This branch parses the JsonElement tree with a new default Gson, not
                            // api.gson, so api.gson's settings don't apply here.
                            Gson().fromJson<BeanBase>(
                                o,
                                object : TypeToken<BeanBase>() {}.type
                            )
                        }
                    }
                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (o !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
