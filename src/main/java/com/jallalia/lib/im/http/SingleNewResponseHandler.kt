/*
 * Success callback for new one-to-one messages: it parses the response into a List<JsonElement>
 * for back.onSuss and reports parse errors through back.onFail.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 单人聊天新消息-成功回调
 */
class SingleNewResponseHandler(private val back : SocketDataBack<Any?>,private val cmdOP:Int, private val host:String,private val api: BaseSocketApi)
    :Function2<Any?, String, Unit> {
    override fun invoke(response: Any?, s1: String) {
        if(response is JsonElement){
            if(response.isJsonNull){
                back.onSuss?.invoke(null,s1)
                return
            }
            var data: Any?=null
            try {
                // With cmdOP 252, the text is unpacked before parsing; for example, host
                // "/relation/friends" goes through ZstdHelper, and any host not listed is
                // Base64-decoded.
                data =  if(cmdOP==252){
                    var s:String?=null
                    s = when(host){
                        "/group/members",
                        "/relation/friends",
                        "/message/group/msg_read_list"->{
                            ZstdHelper.parse(response.toString())
                        }
                        else->{
                            String(Base64Utils.decode(response.toString()))
                        }
                    }
                    Mloger.d("host: $host\ndata: $s")
                    api.gson.fromJson(s, StringListToken().type)
                }else{
                    // A fresh Gson reads the tree directly, so api.gson's settings do not apply on
                    // this path.
                    Gson().fromJson(response, JsonListToken().type)
                }
                // This call sits inside the try, so an exception from onSuss also ends in onFail.
                back.onSuss?.invoke(data,s1)
            }catch (e:Exception){
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET,null)
            }
        }else if(response !is String){
            back.onSuss?.invoke(null,s1)
        }
    }
    class StringListToken : TypeToken<List<JsonElement>>()
    class JsonListToken : TypeToken<List<JsonElement>>()
}
