/*
 * Converts a long-connection reply into a List of IMBeanGroupMember and reports it through the
 * SocketDataBack. JsonElement payloads are decoded according to cmdOp and host, parsed, and passed
 * to onSuss with the message; any exception while doing so is turned into an onFail call.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class GetGroupNoActiveMemberSuccess (private val back: SocketDataBack<Any?>,
                                 private val cmdOp: Int, private val host: String,
    private val api: BaseSocketApi
):(Any?, String)->Unit{
    override fun invoke(any: Any?,msg:String) {
        // Payloads of any type other than JsonElement or String, null included, are reported as a
        // null success.
        when(any){
            is JsonElement ->{
                // A JSON null is answered with a null success and no decoding.
                if (any.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                try {
                    // For cmdOp 252, host "/group/members" is unpacked with ZstdHelper.parse and
                    // every other host, for example "/group/notice", is Base64-decoded to UTF-8
                    // text before api.gson parses it.
                    val json: Any?
                    if (cmdOp == 252) {
                        //按 host 选择解码方式：zstd 或 Base64
                        val b_json= if(host== "/group/members" || host== "/relation/friends"|| host=="/message/group/msg_read_list") {
                            ZstdHelper.parse(any.toString())
                        }else
                            String(Base64Utils.decode(any.toString()),Charsets.UTF_8)
                        Mloger.d("host: $host\ndata: $b_json")
                        json = api.gson.fromJson(
                            b_json,
                            object :
                                TypeToken<List<IMBeanGroupMember>>() {}.type
                        )
                    } else {
                        // Without cmdOp 252 the element is already JSON and is mapped by a fresh
                        // Gson.
                        json =  Gson().fromJson(any,object :
                            TypeToken<List<IMBeanGroupMember>>() {}.type
                        )
                    }
                    // Because onSuss runs inside the try, an exception it throws also leads to
                    // onFail.
                    back.onSuss?.invoke(json,msg)
                }catch (e:Exception){
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Failures carry the fixed code -1000, HttpCons.ERROR_NET and no body.
                    back.onFail?.invoke(
                        -1000,
                        HttpCons.ERROR_NET,
                        null
                    )
                }
            }
            is String ->{}
            else ->  back.onSuss?.invoke(null,msg)
        }
    }
}
