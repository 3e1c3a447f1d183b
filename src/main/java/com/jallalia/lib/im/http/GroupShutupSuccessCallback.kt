/*
 * Parses a group shut-up socket response and reports it through SocketDataBack. For cmdOP 252, the
 * JsonElement text is zstd-decoded for three listed hosts and Base64-decoded for any other, then
 * read with api.gson into Any. Other codes read the element with a new default Gson. Every
 * exception in that path produces onFail(-1000, HttpCons.ERROR_NET, null) instead of onSuss.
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

class GroupShutupSuccessCallback (private val back: SocketDataBack<Any?>, private val cmdOP: Int, private val host: String,private val api: BaseSocketApi) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        data.let { response ->
            if (response is JsonElement) {
                // JSON null counts as success with a null value; neither decoder runs.
                if (response.isJsonNull){
                    back.onSuss?.invoke(null,msg)
                } else {
                    try {
                        var resonseBean: Any? = null
                        // cmdOP selects between decoding text and reading the JsonElement tree as
                        // it is; only 252 takes the decoding path.
                        when(cmdOP){
                            252 ->{
                                // these hosts send zstd-compressed data, the others plain Base64
                                val unzipStr = when(host){
                                    "/group/members",
                                    "/relation/friends",
                                    "/message/group/msg_read_list" ->{
                                        ZstdHelper.parse(response.toString())
                                    }
                                    else ->{
                                        // Base64 bytes become a String using the platform default
                                        // charset, since no charset is given.
                                        String(Base64Utils.decode(response.toString()))
                                    }
                                }
                                Mloger.d("host: $host\ndata: $unzipStr")
                                resonseBean = api.gson.fromJson(unzipStr, GroupShutupBeanToken().type)
                            }
                            else -> {
                                //数据没有加密，无需解压
                                resonseBean = Gson().fromJson(response, GroupShutupJsonToken().type)
                            }
                        }
                        // Being inside the try, an exception from the caller's onSuss is also
                        // caught and reported as onFail.
                        back.onSuss?.invoke(resonseBean,msg)
                    }catch (e: Exception){
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        back.onFail?.invoke(-1000,HttpCons.ERROR_NET,null)
                    }
                }
            }else if (response !is String){
                // Null data, or an object that is neither a JsonElement nor a String, succeeds
                // with null. A String gets no callback at all.
                back.onSuss?.invoke(null,msg)
            } else {}
        }
    }
}
