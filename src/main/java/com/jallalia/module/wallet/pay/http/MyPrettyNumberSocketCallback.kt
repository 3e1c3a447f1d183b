/*
 * Turns one socket reply into a list of BeanMyLiang for a SocketDataBack. Null, JSON null and
 * unrecognised value types succeed with a null result. Other JSON is decoded when needed and
 * parsed, and any exception on that path ends in onFail.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanMyLiang
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import java.nio.charset.Charset

/**
 * Turns a socket reply into a SocketDataBack<List<BeanMyLiang>> callback with a List<BeanMyLiang> result. String
 * payloads trigger no callback at all.
 */
class MyPrettyNumberSocketCallback(
    private val back: SocketDataBack<List<BeanMyLiang>>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    // A cmdOP of 252 means the element carries encoded text that is unpacked and
                    // then parsed with api.gson. Any other cmdOP parses the element directly.
                    val json = if (cmdOP == 252) {
                        val dataJson = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            // these hosts send zstd-compressed payloads
                            ZstdHelper.parse(data.toString())
                        } else {
                            // The Base64-decoded bytes are interpreted as UTF-8 text.
                            Base64Utils.decode(data.toString()).toString(Charset.forName("utf-8"))
                        }

                        Mloger.d("host: $host" + "\ndata: $dataJson")
                        api.gson.fromJson<Any?>(
                            dataJson,
                            MyPrettyNumberParseToken().type,
                        )
                    } else {
                        // This parse builds its own default Gson instead of using api.gson.
                        Gson().fromJson<Any?>(
                            data,
                            MyPrettyNumberDirectToken().type,
                        )
                    }
                    // Because this call is inside the try, an exception thrown from onSuss is
                    // caught and followed by an onFail call.
                    back.onSuss?.invoke(json as List<BeanMyLiang>?, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // All decode and parse errors are collapsed into code -1000 with
                    // HttpCons.ERROR_NET and null data.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (data is String) {
            // string payloads are ignored
        } else {
            // Handles null data and any type that is neither JsonElement nor String.
            back.onSuss?.invoke(null, msg)
        }
    }
}
