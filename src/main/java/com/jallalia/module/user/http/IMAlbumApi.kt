/*
 * Requests a user's moments album summary over the socket connection and returns a SocketDataBack
 * whose callbacks receive the parsed BeanMomentAlbumInfo. The callbacks are looked up only when a
 * response is handled. The reply is decoded according to the command code captured when the
 * request is built.
 */
package com.jallalia.module.user.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.api.circle.BeanMomentAlbumInfo
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * A single shared instance, so setting cmdOP changes it for every request sent after it.
 */
object IMAlbumApi : BaseSocketApi() {
    override var cmdOP:Int = 252

    /**
     * 朋友圈相册数量
     */
    fun requestAlbumCount(userId:Long): SocketDataBack<BeanMomentAlbumInfo> {
        val map = hashMapOf<String, Any>()

        map["user_id"] = userId

        val host = "/moments/profile"
        val back = SocketDataBack<BeanMomentAlbumInfo>()
        // The command code is copied at call time, so a later change to the shared cmdOP cannot
        // change how this request's reply is decoded.
        val cmdOP = this.cmdOP
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        wrapper.setOnSuss { data: Any?, msg: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    // Under command 252 the payload is a string that must be decoded first. Any
                    // other code is parsed directly as JSON.
                    val result: BeanMomentAlbumInfo? = if (cmdOP == 252) {
                        // 这几个接口的数据为 Zstd 压缩，其余为 Base64 编码
                        val json = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            val decodedData = Base64Utils.decode(data.toString())
                            String(decodedData, Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $json")
                        gson.fromJson(json, object : TypeToken<BeanMomentAlbumInfo>() {}.type)
                    } else {
                        Gson().fromJson(data, object : TypeToken<BeanMomentAlbumInfo>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25" + e)
                    // Any decode or parse exception becomes failure code -1000 with the network
                    // error message.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            // A payload that is neither JsonElement nor String reports success with null. A String
            // payload triggers no callback.
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code: Int, errMsg: String, data: Any? ->
            back.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        return back
    }
}
