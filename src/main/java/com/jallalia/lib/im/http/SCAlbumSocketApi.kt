/*
 * Requests a user's album data over the socket connection via SocketClient and parses each reply
 * into a bean delivered through a SocketDataBack. Both public methods pass AddrBookSocketApi to
 * sendTask, not this object. That object's timeout, command code and Gson instance therefore
 * govern the request and its decoding. sendTask's success handler decodes the payload, parses it
 * into the reified type and forwards either the result or a failure.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.bean.BeanAlbumItem
import com.jallalia.lib.im.bean.BeanAllAlbumList
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object SCAlbumSocketApi: BaseSocketApi(){
    /**
     * 0xFC is 252, the value sendTask checks, but the methods here send with AddrBookSocketApi's
     * cmdOP instead.
     */
    override var cmdOP = 0xFC

    fun albumAllList(id:Long): SocketDataBack<BeanAllAlbumList> {
        val para= HashMap<String,Any>()
        // 查询的目标id
        para["user_id"]=id
        // Every call asks for a fixed size of 4.
        para["size"]=4
        return sendTask<BeanAllAlbumList>(AddrBookSocketApi,"/moments/album/all/list",para)
    }

    fun getTopAlbumItem(id:Long): SocketDataBack<List<BeanAlbumItem>> {
        val para= HashMap<String,Any>()
        // 查询的目标id
        para["user_id"]=id
        // List<BeanAlbumItem> keeps its element type through the reified TypeToken inside
        // sendTask.
        return sendTask<List<BeanAlbumItem>>(AddrBookSocketApi,"/moments/get_top_album_item",para)
    }

    // Sends the request over the long connection and parses the reply into T
    private inline fun <reified T> sendTask(api:BaseSocketApi,host:String,para:HashMap<String,Any>): SocketDataBack<T>{
        val back= SocketDataBack<T>()
        val cmdOP= api.cmdOP
        val wrapper= BaseTaskWrapper(host,para,api.outTimer,cmdOP,true)
        wrapper.setOnSuss { data: Any?, msg: String ->
            if(data is JsonElement){
                // A JSON null reply counts as success with a null result, not as a failure.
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
                        api.gson.fromJson(json,object :TypeToken<T>(){}.type)
                    }else{
                        // When cmdOP is not 252, the JsonElement is parsed directly with a new
                        // Gson instead of api.gson, and nothing is decoded first.
                        Gson().fromJson(data,object :TypeToken<T>(){}.type)
                    }
                    back.onSuss?.invoke(result,msg)
                }catch (e:Exception){
                    e.printStackTrace()
                    // The exception is appended to the logged message before the failure is
                    // reported as code -1000.
                    Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25$e")
                    back.onFail?.invoke(-1000,HttpCons.ERROR_NET,null)
                }
                return@setOnSuss
            }
            if(data !is String){
                back.onSuss?.invoke(null,msg)
            }
        }.setOnFail { code: Int, errMsg: String, data: Any? ->
            back.onFail?.invoke(code,errMsg,data as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        // The object is returned before any reply arrives, and its handlers are read only when the
        // callbacks fire.
        return back
    }

}
