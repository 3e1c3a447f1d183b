/*
 * Maps a successful socket reply to a generic Gson value and forwards it to back.onSuss with msg.
 * For cmdOp 252 the payload text is decoded first, by ZstdHelper for three list hosts or from
 * Base64 as UTF-8 for other hosts. That text is logged and then parsed with the api's Gson, while
 * other cmdOp values convert the JsonElement directly. An exception in decoding or parsing is
 * reported through back.onFail instead.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class SetGroupManagerSuccessCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {

    override fun invoke(o: Any?, msg: String) {
        val backT: Any?
        when (o) {
            is JsonElement -> {
                // JSON null is treated as a success with no data.
                if (o.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }

                try {
                    // Example: cmdOp 252 with host "/group/members" goes through Zstd, and any
                    // other host goes through Base64.
                    backT = if (cmdOp == 252) {
                        val src: String = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            //群成员列表，好友列表，已读用户列表，使用 Zstd 算法压缩的
                            ZstdHelper.parse(o.toString())
                        } else {
                            String(Base64Utils.decode(o.toString()), Charsets.UTF_8)
                        }

                        Mloger.d("host: $host\ndata: " + src)
                        api.gson.fromJson(
                            src,
                            object : TypeToken<Any>() {
                            }.type
                        )
                    } else {
                        // A fresh default Gson is used, so api.gson's configuration does not apply
                        // to this branch.
                        Gson().fromJson(
                            o,
                            object : TypeToken<Any>() {
                            }.type
                        )
                    }

                    back.onSuss?.invoke(backT, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败" + e)
                    // Every decode or parse error maps to this one code with a null payload.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }

            }
            is String -> {}
            else -> {
                // A null o ends here too, as success with no data.
                back.onSuss?.invoke(null, msg)
            }
        }
    }

}
