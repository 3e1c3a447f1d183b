/*
 * Sends index requests over the socket connection through SocketClient and delivers each reply as
 * a typed callback on a SocketDataBack. indexVoice builds the parameter map and passes this object
 * to sendTask. sendTask wraps the map in a BaseTaskWrapper with the api's timeout and command
 * code. The wrapper's success handler decodes the payload, parses it and forwards the result or a
 * failure to the returned object.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object IndexSocketApi:BaseSocketApi(){
    /**
     * 0xFC equals 252, so calls that pass this object as api take the decoding branch in sendTask.
     */
    override var cmdOP = 0xFC
    fun indexVoice(type:Int): SocketDataBack<Any>{
        val para= HashMap<String,Any>()
        // The caller's type value is sent under the key "t".
        para["t"]=type
        return sendTask<Any>(this,"/index/voice",para)
    }

    // Sends the request over the long connection and parses the reply into T
    private inline fun <reified T> sendTask(api:BaseSocketApi,host:String,para:HashMap<String,Any>): SocketDataBack<T>{
        val back= SocketDataBack<T>()
        val cmdOP= api.cmdOP
        val wrapper= BaseTaskWrapper(host,para,api.outTimer,cmdOP,true)
        wrapper.setOnSuss { data: Any?, msg: String ->
            if(data is JsonElement){
                if(data.isJsonNull){
                    back.onSuss?.invoke(null,msg)
                    return@setOnSuss
                }
                try {
                    val result: T = if(cmdOP==252){
                        // these hosts reply zstd-compressed, all others base64
                        val json = if(host!="/group/members"
                            && host!="/relation/friends"
                            && host!="/message/group/msg_read_list"){
                            val decodedData = Base64Utils.decode(data.toString())
                            String(decodedData,Charsets.UTF_8)
                        }else{
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $json")
                        // The anonymous TypeToken works because T is reified in this inline
                        // function, so Gson receives the full generic type, not an erased one.
                        api.gson.fromJson(json,object :TypeToken<T>(){}.type)
                    }else{
                        Gson().fromJson(data,object :TypeToken<T>(){}.type)
                    }
                    // back.onSuss is read when the reply is handled, not captured at send time, so
                    // handlers set on the returned object still run if they are set before the
                    // reply.
                    back.onSuss?.invoke(result,msg)
                }catch (e:Exception){
                    e.printStackTrace()
                    Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25$e")
                    // Any decode or parse exception becomes failure code -1000 with
                    // HttpCons.ERROR_NET and no data.
                    back.onFail?.invoke(-1000,HttpCons.ERROR_NET,null)
                }
                return@setOnSuss
            }
            // Payloads that are neither JsonElement nor String report success with null, and
            // String payloads invoke no callback.
            if(data !is String){
                back.onSuss?.invoke(null,msg)
            }
        }.setOnFail { code: Int, errMsg: String, data: Any? ->
            back.onFail?.invoke(code,errMsg,data as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        return back
    }
}
