/*
 * Parses the reply to a contact-mute request into a BeanBase and gives it to the SocketDataBack
 * success callback. When cmdOP is 252, the body text is decoded and then parsed with the api's
 * Gson; ZstdHelper decodes the three list hosts and Base64 decodes every other host. For any other
 * cmdOP, a new Gson parses the JsonElement directly. A decoding or parsing exception is logged and
 * sent to onFail.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

internal class SetContactMuteSuccessHandler(
    private val back: SocketDataBack<Any?>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : Function2<Any?, String, Unit> {

    override fun invoke(body: Any?, cmdOp: String) {
        // A body that is not a JsonElement gives a null success, except a String, which returns
        // without calling either callback.
        if (body !is JsonElement) {
            if (body !is String) back.onSuss?.invoke(null, cmdOp)
            return
        }
        if (body.isJsonNull) {
            back.onSuss?.invoke(null, cmdOp)
            return
        }
        try {
            // Long-connection payloads are Base64 text, except the bulky list hosts which are zstd-compressed
            val beanBase: BeanBase? = if (cmdOP == 252) {
                val newPostData =
                    if (host != "/group/members" && host != "/relation/friends" && host != "/message/group/msg_read_list"
                    ) String(Base64Utils.decode(body.toString())) else ZstdHelper.parse(
                        body.toString()
                    )
                Mloger.d("host: $host\ndata: $newPostData")
                api.gson.fromJson(newPostData, SetContactMuteDecodedType().type)
            } else {
                // Any other cmdOP skips decoding and maps the JsonElement tree as it is.
                Gson().fromJson(body, SetContactMuteJsonType().type)
            }
            back.onSuss?.invoke(beanBase, cmdOp)
        } catch (e: Exception) {
            e.printStackTrace()
            Mloger.e("长连接消息解析失败$e")
            // The failure is reported with code -1000 and a null body rather than the caught
            // exception.
            back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
        }
    }
}
