/*
 * Delivers a group-protect socket response to SocketDataBack as a BeanBase. When cmdOP is 252, the
 * JsonElement text is first zstd-decoded (for three fixed hosts) or Base64-decoded, then parsed
 * with api.gson. For other codes, the element is parsed directly by a fresh Gson. Decoding and
 * parsing errors are all caught and reported as onFail(-1000, HttpCons.ERROR_NET, null).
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

class GroupProtectSuccessCallback (private val back: SocketDataBack<Any?>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        data.let { response ->
            if (response is JsonElement) {
                // JSON null skips decoding and reports success with a null bean.
                if (response.isJsonNull){
                    back.onSuss?.invoke(null,msg)
                } else {
                    try {
                        // Declared as BeanBase?, which matches what both tokens describe, so the
                        // generic fromJson result is assigned without conversion.
                        var resonseBean: BeanBase? = null
                        when(cmdOP){
                            // The host decides the decoder, and only for cmdOP 252. For example,
                            // host "/relation/friends" is zstd-decoded, while any other host is
                            // Base64-decoded.
                            252 ->{
                                // these hosts send zstd-compressed data, the others plain Base64
                                val unzipStr = when(host) {
                                    "/group/members",
                                    "/relation/friends",
                                    "/message/group/msg_read_list" -> {
                                        ZstdHelper.parse(response.toString())
                                    }
                                    else -> String(Base64Utils.decode(response.toString()))
                                }
                                Mloger.d("host: $host\ndata: $unzipStr")
                                resonseBean = api.gson.fromJson(unzipStr, GroupProtectBeanToken().type)
                            }
                            else -> {
                                //数据没有加密，无需解压
                                resonseBean = Gson().fromJson(response, GroupProtectJsonToken().type)
                            }
                        }
                        // Runs inside the try, so an exception thrown by the consumer's onSuss is
                        // caught and reported as onFail too.
                        back.onSuss?.invoke(resonseBean,msg)
                    }catch (e: Exception){
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        back.onFail?.invoke(-1000,HttpCons.ERROR_NET,null)
                    }
                }
            }else if (response !is String){
                // A null or other non-String data yields onSuss(null, msg). A String falls through
                // with no callback.
                back.onSuss?.invoke(null,msg)
            } else {}
        }
    }
}
