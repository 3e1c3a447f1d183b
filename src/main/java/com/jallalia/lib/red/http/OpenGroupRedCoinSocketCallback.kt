/*
 * Turns the socket reply to a group red packet open request into a BeanOpenMoRed and reports it
 * through SocketDataBack. When cmdOp is 0xFC, a JsonElement payload is first decoded to text,
 * through ZstdHelper or through Base64 plus UTF-8 depending on host, and then parsed with
 * api.gson. For any other cmdOp the element is parsed directly with a new Gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanOpenMoRed
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 长连接-拆群红包请求-请求成功
 */
class OpenGroupRedCoinSocketCallback(
    private val back:SocketDataBack<BeanOpenMoRed>,
    private val cmdOp:Int,
    private val host:String,
    private val api:BaseSocketApi): (Any?, String) ->Unit{
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // A JSON null counts as success with a null bean, so onSuss handlers must accept null.
            if (data.isJsonNull){
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val bean:BeanOpenMoRed? =
                    if (cmdOp==0xFC) {
                        val body =
                            when(host){
                                "/relation/friends","/group/members","/message/group/msg_read_list" -> {
                                    // Only these three hosts go through ZstdHelper; every other
                                    // host takes the Base64 branch.
                                    ZstdHelper.parse(data.toString())
                                }
                                else -> {
                                    val bytes = Base64Utils.decode(data.toString())
                                    String(bytes,Charsets.UTF_8)
                                }
                            }
                        Mloger.d("host: $host\ndata: $body")
                        api.gson.fromJson(body,object : TypeToken<BeanOpenMoRed>(){}.type)
                    }
                    else
                        Gson().fromJson(data,object : TypeToken<BeanOpenMoRed>(){}.type)
                back.onSuss?.invoke(bean, msg)
            }catch (j:Exception){
                j.printStackTrace()
                Mloger.e("长连接消息解析失败$j")
                // Any exception from decoding or parsing becomes a failure with code -1000 and no
                // data, so that reply never reaches onSuss.
                back.onFail?.invoke(-1000,HttpCons.ERROR_NET,null)
            }
        }else{
            // For non-JSON data, a String triggers neither callback, and anything else, null
            // included, reports success with a null bean.
            if (data !is String)
                back.onSuss?.invoke(null, msg)
        }
    }
}
