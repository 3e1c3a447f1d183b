/*
 * Maps an SMS reply from the socket onto BeanWalletPhone and reports the outcome through the given
 * SocketDataBack. A non-null JsonElement is parsed inside a try: with cmdOp 252 its text is
 * unpacked (ZstdHelper for three hosts, Base64 for the rest) and read by api.gson, and with any
 * other cmdOp it is read directly by a new Gson. A parse exception becomes onFail with -1000 and
 * HttpCons.ERROR_NET.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanWalletPhone
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Delivers an SMS reply as BeanWalletPhone through SocketDataBack<BeanWalletPhone>. The decoding depends on cmdOp
 * and host.
 */
class SendMoBankSmsDataCallback(
    private val back: SocketDataBack<BeanWalletPhone>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {

    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    back.onSuss?.invoke(when (cmdOp) {
                        // For example, host "/relation/friends" takes the ZstdHelper path, whereas
                        // any host outside the three listed goes through Base64Utils.decode and is
                        // turned into text by Kotlin's String(ByteArray), which reads the bytes as
                        // UTF-8.
                        252->{
                            // These hosts send zstd-compressed payloads, all others Base64
                            val json = when(host){
                                "/group/members","/relation/friends","/message/group/msg_read_list"->{
                                    ZstdHelper.parse(data.toString())
                                }
                                else->{
                                    String(Base64Utils.decode(data.toString()))
                                }
                            }
                            Mloger.d("host: $host\ndata: $json")
                            api.gson.fromJson(json, object : TypeToken<BeanWalletPhone>(){}.type)
                        }
                        else->{
                            Gson().fromJson(data, object : TypeToken<BeanWalletPhone>(){}.type)
                        }
                    }, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000,
                        HttpCons.ERROR_NET,
                        null)
                }
            }
        } else if (data !is String) {
            // Null or other non-String data succeeds with a null bean; String data gets no
            // callback.
            back.onSuss?.invoke(null, msg)
        }
    }
}
