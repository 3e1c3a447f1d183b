/*
 * Converts a socket reply into an IMBeanFriend and delivers it through the wrapped SocketDataBack.
 * For cmdOP 252 the payload is text that must be unpacked before parsing: ZstdHelper handles the
 * three hosts listed below, and every other host is Base64-decoded to a UTF-8 string. The api's
 * Gson then parses it. Any other cmdOP is parsed directly from the JsonElement. A JSON null, or
 * data that is neither JsonElement nor String, becomes a success with null.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

internal class RelationTargetUserInfoSuccessCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data !is JsonElement) {
            if (data !is String) back.onSuss?.invoke(null, msg)
            return
        }
        if (data.isJsonNull) {
            back.onSuss?.invoke(null, msg)
            return
        }
        try {
            // Choosing the branch by cmdOP, and the decoder by host, means a new host sent with
            // 252 falls into the Base64 path.
            val parsed = if (cmdOP == 252) {
                val targetData = if ((host == "/group/members") ||
                    (host == "/relation/friends") || (host == "/message/group/msg_read_list")
                ) {
                    ZstdHelper.parse(data.toString())
                } else {
                    Base64Utils.decode(data.toString()).toString(charset("UTF-8"))
                }
                Mloger.d("host: $host\ndata: $targetData")
                api.gson.fromJson<IMBeanFriend>(targetData, ParsedType().type)
            } else {
                Gson().fromJson<IMBeanFriend>(data, DirectType().type)
            }
            back.onSuss?.invoke(parsed, msg)
        } catch (e: Exception) {
            e.printStackTrace()
            Mloger.e("长连接消息解析失败${e}")
            back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
        }
    }

    private class ParsedType : TypeToken<IMBeanFriend>()
    private class DirectType : TypeToken<IMBeanFriend>()
}
