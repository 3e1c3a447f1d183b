/*
 * Maps a socket reply to a List<BeanCoupon> for back.onSuss. A JSON null reply succeeds with null
 * data, and so does any reply that is neither a String nor a JsonElement. Other JsonElements are
 * decoded and parsed, with cmdOP 252 selecting the text-decoding path. Any exception thrown is
 * reported through onFail.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.wallet.pay.bean.BeanCoupon
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class VipCouponsSuccessCallback(private val back: SocketDataBack<List<BeanCoupon>>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) : Function2<Any?, String, Unit> {

    override fun invoke(response: Any?, msg: String) {
        if (response is JsonElement) {
            if (response.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                var result: List<BeanCoupon>?
                if (cmdOP == 252) {
                    // These hosts send zstd-compressed payloads, all others base64-encoded text
                    val data = when (host) {
                        "/group/members", "/relation/friends", "/message/group/msg_read_list" -> ZstdHelper.parse(response.toString())
                        else -> String(Base64Utils.decode(response.toString()), Charsets.UTF_8)
                    }
                    Mloger.d("host: $host\ndata: $data")
                    // The decoded string goes through api.gson, not a default Gson, so api.gson's
                    // settings apply only on this path.
                    result = api.gson.fromJson<List<BeanCoupon>>(data, VipCouponsCmdTypeToken().type)
                } else {
                    // Here the element tree is mapped as it is, with no base64 or zstd step.
                    result = Gson().fromJson<List<BeanCoupon>>(response, VipCouponsJsonTypeToken().type)
                }
                back.onSuss?.invoke(result, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                // Callers get code -1000 and HttpCons.ERROR_NET whatever the exception was; the
                // exception details only reach the log.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (response !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
