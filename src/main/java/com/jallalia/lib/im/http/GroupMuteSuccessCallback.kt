/*
 * Decodes a socket response and hands the result to SocketDataBack. A non-null JsonElement is
 * parsed into BeanBase, after being decoded to text by zstd or Base64 when cmdOP is 252. Any
 * exception while decoding or parsing becomes onFail(-1000, HttpCons.ERROR_NET, null).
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

class GroupMuteSuccessCallback (private val back: SocketDataBack<Any?>, private val cmdOP: Int, private val host: String,private val api: BaseSocketApi) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        data.let { response ->
            if (response is JsonElement) {
                // An explicit JSON null is passed on as an empty success and is never parsed.
                if (response.isJsonNull){
                    back.onSuss?.invoke(null,msg)
                } else {
                    try {
                        var resonseBean: Any? = null
                        when(cmdOP){
                            // Only cmdOP 252 carries encoded text; every other code parses the
                            // JsonElement tree directly.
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
                                // The decoded text goes through the shared api.gson, while the
                                // other branch builds a new default Gson.
                                resonseBean = api.gson.fromJson(unzipStr, GroupMuteBeanToken().type)
                            }
                            else -> {
                                //数据没有加密，无需解压
                                resonseBean = Gson().fromJson(response, GroupMuteJsonToken().type)
                            }
                        }
                        // Because this call sits inside the try, an exception thrown by the
                        // caller's onSuss also ends up as an onFail.
                        back.onSuss?.invoke(resonseBean,msg)
                    }catch (e: Exception){
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        back.onFail?.invoke(-1000,HttpCons.ERROR_NET,null)
                    }
                }
            }else if (response !is String){
                // A null data, or any other object that is not a String, succeeds with null. A
                // String data matches no branch and gets no callback.
                back.onSuss?.invoke(null,msg)
            } else {}
        }
    }
}
