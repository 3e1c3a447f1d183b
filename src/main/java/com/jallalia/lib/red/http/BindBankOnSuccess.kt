/*
 * Converts a socket response into a BeanMoBindCard for back.onSuss, or into a -1000 network-error
 * failure for back.onFail. For cmdOP 252 the JsonElement's text is first turned back into JSON: by
 * zstd for three fixed hosts and by base64 plus UTF-8 for every other host. It is then parsed with
 * api.gson. Without 252 the JsonElement is mapped straight to the bean.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoBindCard
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class BindBankOnSuccess(back: SocketDataBack<BeanMoBindCard>, cmdOP: Int, host: String, api: BaseSocketApi) : Function2<Any?, String, Unit> {
    private val back = back
    private val cmdOP = cmdOP
    private val host = host
    private val api = api

    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // JSON null counts as success with no bean, and no decoding is attempted.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                // 252: payload is encoded (zstd for the listed hosts, base64 otherwise)
                val bean = if (cmdOP == 252) {
                    val result = if (host == "/group/members"||
                        host == "/relation/friends"||
                        host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(data.toString())
                    } else {
                        val decodedBytes = Base64Utils.decode(data.toString())
                        String(decodedBytes, Charsets.UTF_8)
                    }
                    Mloger.d("host: $host\ndata: $result")
                    // The decoded text is logged before parsing, so malformed payloads still show
                    // up in the debug log even when fromJson then throws.
                    api.gson.fromJson<BeanMoBindCard>(result, object : TypeToken<BeanMoBindCard>() {}.type)
                } else {
                    Gson().fromJson<BeanMoBindCard>(data, object : TypeToken<BeanMoBindCard>() {}.type)
                }
                back.onSuss?.invoke(bean, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
            return
        }
        // Non-JSON input never reaches the parser. A String is ignored entirely, while null or any
        // other object reports success with a null bean.
        if (data !is String){
            back.onSuss?.invoke(null, msg)
        }

    }
}
