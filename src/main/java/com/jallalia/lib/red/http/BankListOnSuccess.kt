/*
 * Maps a socket response to a List<BeanMoBankCard> and hands it to back.onSuss, or reports a parse
 * failure to back.onFail. JsonElement payloads are decoded to JSON text first when cmdOP is 252,
 * then deserialized with api.gson. Other JsonElements are deserialized directly with a new Gson. A
 * JSON null, a null payload or a non-String object reports success with a null list. A String
 * payload is dropped without any callback.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class BankListOnSuccess(back: SocketDataBack<List<BeanMoBankCard>>, cmdOP: Int, host: String, api: BaseSocketApi) : Function2<Any?, String, Unit> {
    private val back = back
    private val cmdOP = cmdOP
    private val host = host
    private val api = api

    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                // 252: payload is encoded (zstd for the listed hosts, base64 otherwise)
                val bean = if (cmdOP == 252) {
                    // Example: cmdOP 252 with host "/relation/friends" goes through
                    // ZstdHelper.parse. The same cmdOP with any other host is base64-decoded and
                    // read as UTF-8.
                    val result = if (host == "/group/members"||
                        host == "/relation/friends"||
                        host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(data.toString())
                    } else {
                        val decodedBytes = Base64Utils.decode(data.toString())
                        String(decodedBytes, Charsets.UTF_8)
                    }
                    Mloger.d("host: $host\ndata: $result")
                    api.gson.fromJson<List<BeanMoBankCard>>(result, object : TypeToken<List<BeanMoBankCard>>() {}.type)
                } else {
                    // The anonymous TypeToken subclass keeps the element type BeanMoBankCard at
                    // runtime, which a plain List class literal would lose to erasure.
                    Gson().fromJson<List<BeanMoBankCard>>(data, object : TypeToken<List<BeanMoBankCard>>() {}.type)
                }
                back.onSuss?.invoke(bean, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                // This branch also catches exceptions thrown by onSuss itself, because that call
                // sits inside the try.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
            return
        }
        if (data !is String){
            back.onSuss?.invoke(null, msg)
        }

    }
}
