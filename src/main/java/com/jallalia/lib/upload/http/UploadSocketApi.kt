/*
 * Requests the OSS configuration over the long-lived socket instead of HTTP and turns the reply
 * into OssInfo callbacks. ossConfig() queues a task on SocketClient and returns a SocketDataBack
 * right away. Its onSuss and onFail are read only when the reply arrives, so callers set them
 * after the call returns. A JSON reply sent under command 0xFC is decoded before Gson parses it.
 */
package com.jallalia.lib.upload.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.upload.bean.OssInfo
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object UploadSocketApi : BaseSocketApi(){

    override var cmdOP = 0xFC

    fun ossConfig(): SocketDataBack<OssInfo> {
        val hashMap: HashMap<String, Any> = HashMap()
        val host = "/index/oss_config"
        val back = SocketDataBack<OssInfo>()
        // Copied so that the parser lambda checks the command that was actually sent, even if
        // cmdOP changes before the reply arrives.
        val cmdOP = this.cmdOP
        val wrapper = BaseTaskWrapper(host, hashMap, outTimer, cmdOP, true)
        wrapper.setOnSuss { data: Any?, msg: String ->
            if (data is JsonElement) {
                // A JSON null payload counts as a success with no config.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    val result: OssInfo? = if (cmdOP == 252) {
                        // 0xFC payloads arrive encoded: Zstd for the listed hosts, Base64 otherwise
                        val json = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $json")
                        gson.fromJson(json, object : TypeToken<OssInfo>() {}.type)
                    } else {
                        Gson().fromJson(data, object : TypeToken<OssInfo>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Any decode or parse failure is reported as code -1000 with the generic
                    // network error message.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            // Any other payload that is not JSON reports success with null. A String payload
            // triggers neither callback.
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
