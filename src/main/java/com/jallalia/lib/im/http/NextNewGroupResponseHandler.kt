/*
 * Success callback for the next page of group messages: it unpacks the response, parses it into a
 * List<JsonElement> and passes it to back.onSuss, or reports back.onFail if parsing throws.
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
 * 群聊消息下一页-成功回调
 */
class NextNewGroupResponseHandler(private val back : SocketDataBack<Any?>,private val cmdOP: Int,private val host:String,private val api: BaseSocketApi)
    :Function2<Any?, String, Unit> {
    override fun invoke(response: Any?, s1: String) {
        if(response is JsonElement){
            // A JSON null is reported as a success with no data and is not parsed.
            if(response.isJsonNull){
                back.onSuss?.invoke(null,s1)
                return
            }
            var data: Any?=null
            try {
                // With cmdOP 252, the value's text is unpacked before parsing; any other cmdOP
                // value is read straight from the JsonElement tree.
                data =  if(cmdOP==252){
                    var s:String?=null
                    // These three hosts go through ZstdHelper; every other host is Base64-decoded.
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
                    Gson().fromJson(response, JsonListToken().type)
                }
                back.onSuss?.invoke(data,s1)
            }catch (e:Exception){
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET,null)
            }
        }else if(response is String){
            return
        }else{
            back.onSuss?.invoke(null,s1)
        }
    }

    class StringListToken : TypeToken<List<JsonElement>>()

    class JsonListToken : TypeToken<List<JsonElement>>()


}
