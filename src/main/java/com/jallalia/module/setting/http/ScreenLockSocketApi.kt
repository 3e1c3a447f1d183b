/*
 * Sends an immediate account-cancellation request over the socket connection and delivers the
 * decoded reply through a SocketDataBack. The request, with an empty parameter map, is wrapped in
 * a BaseTaskWrapper and queued on SocketClient, and the callback holder is returned right away.
 * Replies reach callers only through the onSuss and onFail fields set on that holder; both are
 * invoked with ?., so an unset handler drops the result.
 */
package com.jallalia.module.setting.http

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

object ScreenLockSocketApi : BaseSocketApi() {


    override var cmdOP = 252

    //注销账号(马上生效)
    fun logoutAccountNow(): SocketDataBack<String> {
        val host = "/user/cancel_account_now"
        val map = HashMap<String, Any>()
        val back = SocketDataBack<String>()
        // The local copy pins the op number used for this request, so the success lambda decodes
        // with the same value that was sent.
        val cmdOP = this.cmdOP
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        wrapper.setOnSuss { data: Any?, msg: String ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // With op 252, as set on the object, the payload is decoded to text before
                        // Gson parses it; any other op parses the JsonElement directly with a new
                        // Gson.
                        val result: String? = if (cmdOP == 252) {
                            // these hosts send zstd-compressed payloads, the rest Base64
                            val json = if (host != "/group/members"
                                && host != "/relation/friends"
                                && host != "/message/group/msg_read_list"
                            ) {
                                // Because host is fixed to the cancel path, the Base64 branch is
                                // the one taken in this method.
                                val decodedData = Base64Utils.decode(data.toString())
                                String(decodedData, Charsets.UTF_8)
                            } else {
                                ZstdHelper.parse(data.toString())
                            }
                            Mloger.d("host: $host\ndata: $json")
                            gson.fromJson(json, object : TypeToken<String>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<String>() {}.type)
                        }
                        back.onSuss?.invoke(result, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Any decode or parse exception becomes failure code -1000 with the
                        // generic network error text instead of reaching onSuss.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            } else if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code: Int, errMsg: String, data: Any? ->
            back.onFail?.invoke(code, errMsg, data as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        return back
    }



}
