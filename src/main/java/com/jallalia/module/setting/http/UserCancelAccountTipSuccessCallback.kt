/*
 * Parses a successful cancel-account-tip socket reply into a BeanCancelAccountTip for the wrapped
 * SocketDataBack. For a JsonElement reply, op 252 unpacks the text (Zstd for three hosts, Base64
 * otherwise) and parses it with the api's Gson, while any other op parses the element directly.
 * JSON null and other non-String data are passed to onSuss as null, and a failure while decoding
 * or parsing is passed to onFail.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.setting.bean.BeanCancelAccountTip
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

internal class UserCancelAccountTipSuccessCallback(
    private val back: SocketDataBack<Any>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {

    /**
     * Both branches produce a BeanCancelAccountTip, which reaches onSuss through a value typed as
     * Any.
     */
    private class StringPayloadType : TypeToken<BeanCancelAccountTip>()

    /**
     * Type for parsing the JsonElement directly when cmdOp is not 252.
     */
    private class ElementPayloadType : TypeToken<BeanCancelAccountTip>()

    override operator fun invoke(data: Any?, msg: String) {
        when (data) {
            is JsonElement -> {
                // JSON null skips decoding and is reported as success with a null bean.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                try {
                    val dataBean = when (cmdOp) {
                        // Long-connection payloads arrive Zstd- or Base64-encoded
                        252 -> {
                            // These three hosts are Zstd-decoded; any other host under op 252 is
                            // Base64-decoded to UTF-8 text.
                            val text = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list")
                                ZstdHelper.parse(data.toString())
                            else
                                Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                            Mloger.d("host: $host\ndata: $text")
                            api.gson.fromJson<Any>(text, StringPayloadType().type)
                        }
                        else -> {
                            // Parses with a new default Gson, so api.gson's configuration does not
                            // apply here.
                            Gson().fromJson<Any>(data, ElementPayloadType().type)
                        }
                    }
                    // onSuss runs inside the try, so an exception it throws is also routed to
                    // onFail.
                    back.onSuss?.invoke(dataBean, msg)
                } catch (e: Exception) {
                    // The error is logged, then code -1000 with HttpCons.ERROR_NET is sent without
                    // data.
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
            is String -> {
            }
            else -> {
                // Null and other unmatched data are still reported as success, with no bean.
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
