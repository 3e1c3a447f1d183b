/*
 * Requests a page of app versions over the socket instead of HTTP. versionList wraps the request
 * map with host /version/list and operation 252 in a BaseTaskWrapper, hands it to SocketClient and
 * returns a SocketDataBack at once; the reply later reaches the wrapper's callbacks, which decode
 * it and forward to that SocketDataBack.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

import java.util.HashMap

import kotlin.text.Charsets

object VersionSocketApi : BaseSocketApi() {

    override var cmdOP: Int = 252



    /**
     * type is always the string 1; page and size go as numbers, inner as a string and only when
     * given.
     */
    fun versionList(page: Int, size: Int, inner: Int? = null): SocketDataBack<List<BeanVersion>> {
        val map = HashMap<String, Any>().apply {
            put("type", "1")
            put("page", page)
            put("size", size)
            inner?.also { put("inner", it.toString()) }
        }
        val host = "/version/list"
        val back = SocketDataBack<List<BeanVersion>>()
        // Copied at call time so the decode branch follows the value used to send this request.
        val cmdOP = this.cmdOP
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        // back.onSuss and back.onFail are read when the reply arrives, so a caller may attach
        // handlers after versionList returns, provided it does so before the response.
        wrapper.setOnSuss { data, msg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    val result: List<BeanVersion>? = if (cmdOP == 252) {
                        // Payload is Base64 encoded, or Zstd compressed for the larger list hosts
                        val json = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list") {
                            String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $json")
                        getGson().fromJson(json, object : TypeToken<List<BeanVersion>>() {}.type)
                    } else {
                        Gson().fromJson(data, object : TypeToken<List<BeanVersion>>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Any decode or parse exception becomes failure code -1000 with
                    // HttpCons.ERROR_NET and no data.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, errMsg, data ->
            back.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        return back
    }
}
