/*
 * Maps a long-connection reply to a BeanMoWalletOrder and calls the matching SocketDataBack hook.
 * A null JSON element, or a payload that is neither JSON nor a String, succeeds with null, and a
 * String payload calls nothing. When cmdOP is 252, the element text is decoded and then parsed
 * with api.gson. Otherwise Gson reads the element tree directly.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoWalletOrder
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class WithdrawSocketCallback(private val back: SocketDataBack<BeanMoWalletOrder>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) :
    (Any?, String) -> Unit {


    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    //252 为 base64 数据，部分接口为 zstd 压缩数据
                    val bean: BeanMoWalletOrder? = if (cmdOP == 252) {
                        // The host string picks the decoder: these three use zstd, and all others
                        // under command 252 use Base64.
                        val data = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(o.toString())
                        } else {
                            // Base64 bytes become text through Kotlin's String(ByteArray), which
                            // decodes them as UTF-8.
                            String(Base64Utils.decode(o.toString()))
                        }
                        Mloger.d("host: $host\ndata: $data")
                        api.gson.fromJson(data, WithdrawWalletOrderStringType().type)
                    } else {
                        Gson().fromJson(o, WithdrawWalletOrderJsonType().type)
                    }
                    // bean can be null when the decoded text is the JSON literal null, and that
                    // null is still delivered as success.
                    back.onSuss?.invoke(bean, msg)
                } catch (e: Exception) {
                    // Decode or parse failures are logged and reported as onFail with code -1000
                    // and HttpCons.ERROR_NET.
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
