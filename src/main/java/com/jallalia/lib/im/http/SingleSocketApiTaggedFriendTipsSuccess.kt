/*
 * Turns a socket success payload into a list of tagged-friend tips and hands it to the callback's
 * onSuss, or reports decode errors through onFail. A JSON null element, or a payload that is
 * neither JSON nor a String, gives a success with null data. String payloads produce no callback
 * at all. When cmdOP is 252 the decoded text is parsed with the api's own Gson; otherwise the
 * element is parsed directly with a new Gson instance.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanTaggedFriendTips
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.functions.Function2

internal class SingleSocketApiTaggedFriendTipsSuccess(
    private val back: SocketDataBack<Any>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : Function2<Any?, String, Unit> {
    override fun invoke(obj: Any?, responseMsg: String) {
        when (obj) {
            is JsonElement -> {
                if (obj.isJsonNull) {
                    back.onSuss?.invoke(null, responseMsg)
                    // Returning here keeps a null element away from the decoder, so onSuss fires
                    // once with null data.
                    return
                }
                try {
                    // cmdOP 252 carries an encoded payload: Zstd for the list endpoints, Base64 otherwise
                    var auto: Any? = if (cmdOP == 252) {
                        val data = when (host) {
                            "/group/members", "/relation/friends", "/message/group/msg_read_list" -> {
                                ZstdHelper.parse(obj.toString())
                            }

                            else -> {
                                String(Base64Utils.decode(obj.toString()), Charsets.UTF_8)
                            }
                        }
                        Mloger.d("host: $host\ndata: $data")
                        // The list type is passed at runtime, so the value handed to onSuss is a
                        // List of BeanTaggedFriendTips even though it is typed as Any.
                        api.gson.fromJson<Any>(
                            data,
                            object : TypeToken<List<BeanTaggedFriendTips>>() {}.type
                        )
                    } else {
                        Gson().fromJson<Any>(
                            obj,
                            object : TypeToken<List<BeanTaggedFriendTips>>() {}.type
                        )
                    }
                    back.onSuss?.invoke(auto, responseMsg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败${e}")
                    // Any decode or parse exception becomes the fixed code -1000 with the generic
                    // network error text. The exception itself appears only in the log.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }

            // String payloads are ignored
            is String -> {

            }

            else -> {
                back.onSuss?.invoke(null, responseMsg)
            }
        }
    }
}
