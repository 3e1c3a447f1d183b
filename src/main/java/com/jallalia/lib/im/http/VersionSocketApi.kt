/*
 * Requests a page of version records over the socket connection and hands the decoded list to a
 * SocketDataBack callback holder. versionList builds the request map, wraps it with the command
 * code and timeout in a BaseTaskWrapper, sends it through SocketClient and returns the holder at
 * once. Results arrive later through the holder's onSuss or onFail.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanVersion
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object VersionSocketApi : BaseSocketApi() {

    /*版本 */
    override var cmdOP = 252

    /**
     * page and size are sent as numbers, while inner is sent as a string and left out of the map
     * when it is null.
     */
    fun versionList(page: Int, size: Int, inner: Int? = null): SocketDataBack<List<BeanVersion>> {
        val data = HashMap<String, Any>()
        data["type"] = "1"
        data["page"] = page
        data["size"] = size
        inner?.let {
            data["inner"] = it.toString()
        }
        val back = SocketDataBack<List<BeanVersion>>()
        // cmdOP is read once here, so the success handler compares against the value it had when
        // the request was sent.
        val opCode = cmdOP
        val host = "/version/list"
        val wrapper = BaseTaskWrapper(host, data, outTimer, opCode, true)
        wrapper.setOnSuss { json: Any?, msg: String ->
            if (json is JsonElement) {
                if (json.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // When opCode is 252, the payload is a string that must be decoded before
                        // parsing; otherwise the JSON element is mapped straight to the list.
                        val result: List<BeanVersion>? = if (opCode == 252) {
                            // Payload is Base64 encoded, except for a few hosts that use Zstd
                            val text = if (host != "/group/members"
                                && host != "/relation/friends"
                                && host != "/message/group/msg_read_list"
                            ) {
                                val decodedData = Base64Utils.decode(json.toString())
                                String(decodedData, Charsets.UTF_8)
                            } else {
                                ZstdHelper.parse(json.toString())
                            }
                            Mloger.d("host: $host\ndata: $text")
                            gson.fromJson(text, object : TypeToken<List<BeanVersion>>() {}.type)
                        } else {
                            Gson().fromJson(json, object : TypeToken<List<BeanVersion>>() {}.type)
                        }
                        back.onSuss?.invoke(result, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25$e")
                        // Any decode or parse error is reported as code -1000 with the network
                        // error message.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (json !is String) {
                // A payload that is neither JSON nor a String yields a null result, while a String
                // payload triggers no callback.
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code: Int, errMsg: String, obj: Any? ->
            back.onFail?.invoke(code, errMsg, obj as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        return back
    }

}
