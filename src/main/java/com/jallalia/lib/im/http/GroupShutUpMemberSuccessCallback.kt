/*
 * Parses a shut-up-member socket response into an untyped value and passes it to SocketDataBack. A
 * JsonElement with cmdOP 252 is decoded to text by zstd or Base64 according to host and parsed
 * with api.gson. Other codes parse the element with a new Gson. Any exception along the way turns
 * into onFail(-1000, HttpCons.ERROR_NET, null).
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class GroupShutUpMemberSuccessCallback (private val back: SocketDataBack<Any?>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        data.let { response ->
            if (response is JsonElement) {
                // A JSON null is reported as success with a null result, bypassing both decoders.
                if (response.isJsonNull){
                    back.onSuss?.invoke(null,msg)
                } else {
                    try {
                        // Typed Any? because both tokens ask Gson for Any, so the result is a
                        // generic JSON structure rather than a bean.
                        var resonseBean: Any? = null
                        when(cmdOP){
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
                                resonseBean = api.gson.fromJson(unzipStr, GroupShutUpMemberBeanToken().type)
                            }
                            else -> {
                                //数据没有加密，无需解压
                                resonseBean = Gson().fromJson(response, GroupShutUpMemberJsonToken().type)
                            }
                        }
                        // Inside the try, so a throw from the consumer's onSuss is converted into
                        // an onFail call as well.
                        back.onSuss?.invoke(resonseBean,msg)
                    }catch (e: Exception){
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        back.onFail?.invoke(-1000,HttpCons.ERROR_NET,null)
                    }
                }
            }else if (response !is String){
                // Null data or any object that is not a String gives onSuss(null, msg). String
                // data produces no callback.
                back.onSuss?.invoke(null,msg)
            } else {}
        }
    }
}
