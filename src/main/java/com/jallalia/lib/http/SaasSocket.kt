/*
 * Asks the long-lived socket for SAAS permission info about one service and returns a
 * SocketDataBack whose callbacks run when the reply arrives. checkSassPermission puts the service
 * id in a BaseTaskWrapper and attaches success and failure handlers that turn the reply into a
 * BeanSaasPermission. It then hands the wrapper to SocketClient.sendTask.
 */
package com.jallalia.lib.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanSaasPermission
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * SAAS
 */
object SaasSocket : BaseSocketApi() {

    /**
     * 0xFC is 252, the value that sends replies down the decode-then-parse path in
     * checkSassPermission.
     */
    override var cmdOP: Int = 0xFC

    /**
     * 检查SAAS权限。
     */
    fun checkSassPermission(serviceId : String) : SocketDataBack<BeanSaasPermission>{
        val map = HashMap<String, String?>().apply {
            put("service_id", serviceId)
        }
        val host = "/saas/serverInfo"
        val back = SocketDataBack<BeanSaasPermission>()
        // Captures the operation code at send time, so the reply is parsed with that value even if
        // cmdOP is reassigned later.
        val cmdOP = cmdOP
        val wrapper = BaseTaskWrapper(host, map, outTimer, cmdOP, true)
        wrapper.setOnSuss { data, msg ->
            if (data is JsonElement) {
                // A JSON null reply counts as success with a null bean.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }
                try {
                    // With host "/saas/serverInfo" and cmdOP 252, the reply is Base64-decoded to
                    // UTF-8 text before Gson parses it.
                    val result: BeanSaasPermission? = if (cmdOP == 252) {
                        // most responses are Base64 encoded, these hosts are Zstd compressed
                        val text = if (host != "/group/members"
                            && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            val decodedData = Base64Utils.decode(data.toString())
                            String(decodedData, Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(data.toString())
                        }
                        Mloger.d("host: $host\ndata: $text")
                        gson.fromJson(text, object : TypeToken<BeanSaasPermission>() {}.type)
                    } else {
                        Gson().fromJson(data, object : TypeToken<BeanSaasPermission>() {}.type)
                    }
                    back.onSuss?.invoke(result, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Any decode or parse error is reported as failure code -1000 with
                    // HttpCons.ERROR_NET.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
                return@setOnSuss
            }
            // A String reply triggers no callback, while any other non-JSON reply succeeds with
            // null.
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }.setOnFail { code, error, data ->
            back.onFail?.invoke(code, error, data as? JsonElement)
        }
        SocketClient.sendTask(wrapper)
        // Returned before the reply arrives, and its callbacks are read only when the reply comes,
        // so callers can set them on this object.
        return back
    }
}
