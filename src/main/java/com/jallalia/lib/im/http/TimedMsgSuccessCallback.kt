/*
 * Turns a long-connection push payload into a BeanResponse for the SocketDataBack success hook, or
 * reports code -1000 with HttpCons.ERROR_NET to the failure hook when decoding or parsing throws.
 * For cmdOP 252 the decoded string is parsed with the api's Gson; other ops parse the JSON tree
 * with a new Gson instance.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 长链推送消息解析的成功回调
 */
class TimedMsgSuccessCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : Function2<Any?, String, Unit> {
    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            // A JSON null skips parsing and reports success with a null body.
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                // cmdOP 为 252 时，数据是经 Zstd 压缩或 Base64 编码的字符串
                val beanResponse: Any? = if (cmdOP == 252) {
                    // Only these three exact host paths use Zstd; every other host, even a similar
                    // path, is Base64-decoded instead.
                    val d = if (host == "/group/members"
                        || host == "/relation/friends"
                        || host == "/message/group/msg_read_list"
                    ) ZstdHelper.parse(o.toString()) else String(
                        Base64Utils.decode(
                            o.toString()
                        )
                    )
                    Mloger.d("host: $host\ndata: $d")
                    api.gson.fromJson<BeanResponse<Any>>(
                        d,
                        object : TypeToken<BeanResponse<Any>>() {}.type
                    )
                } else Gson().fromJson<BeanResponse<Any>>(
                    o,
                    object : TypeToken<BeanResponse<Any>>() {}.type
                )

                back.onSuss?.invoke(beanResponse, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                return
            }
        } else if (o !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
