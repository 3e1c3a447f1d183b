/*
 * Decodes a socket reply into a BeanUnopenRedMember list for the callback's onSuss, and reports
 * -1000 through onFail if decoding or parsing throws. With cmdOp 252, the reply's string form is
 * unpacked first, by ZstdHelper for three hosts or as Base64 UTF-8 text otherwise, then parsed
 * with the api's Gson. Any other cmdOp parses the JSON tree directly with a new Gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanUnopenRedMember
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class GroupDisallowRedMemberResultHandler(private val back:SocketDataBack<List<BeanUnopenRedMember>>, private val cmdOp:Int, private val host:String, private val api:BaseSocketApi):(Any?, String)->Unit{
    override fun invoke(result:Any?, msg:String): Unit {
        if (result is JsonElement) {
            // A JSON null counts as success with no data.
            if (result.isJsonNull()) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val parsed:Any? = when(cmdOp){
                    252->
                        //需要对压缩的数据重新转为json后解析
                        when(host){
                            "/group/members","/relation/friends","/message/group/msg_read_list"-> {
                                // Only these three hosts use ZstdHelper; every other host falls to
                                // Base64.
                                ZstdHelper.parse(result.toString())
                            }
                            else->{
                                Base64Utils.decode(result.toString()).toString(Charsets.UTF_8)
                            }
                        }.also {
                            Mloger.d("host: $host\ndata: $it")
                        }.let {
                            api.gson.fromJson<Any?>(it, GroupDisallowRedMemberTypeTokenA().type)
                        }
                    else->Gson().fromJson<Any?>(result,GroupDisallowRedMemberTypeTokenB().type)
                }
                back.onSuss?.invoke(parsed as List<BeanUnopenRedMember>?, msg)
            }catch (e:Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                // Failures reach onFail with code -1000 and no payload, and onSuss is not called.
                back.onFail?.invoke(-1000,HttpCons.ERROR_NET,null)
            }
            return
        }

        // Other non-String results, null included, succeed with no data; a String triggers no
        // callback.
        if(result !is String){
            back.onSuss?.invoke(null, msg)
        }
    }

}
