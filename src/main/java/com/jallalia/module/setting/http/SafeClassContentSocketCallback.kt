/*
 * Decodes a socket reply into a List<BeanSafeClassChild> for back.onSuss, or reports parse errors
 * through back.onFail. A JSON null, or data that is neither a JsonElement nor a String (null
 * included), succeeds with a null result. A String reply triggers no callback at all.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class SafeClassContentSocketCallback(
    private val back: SocketDataBack<Any>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit{
    override fun invoke(data: Any?, msg: String) {
        when (data) {
            is JsonElement -> {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    try {
                        // For cmdOp 252, the element's text is decoded to a JSON string, logged,
                        // then parsed by api.gson; otherwise a new Gson reads the element tree
                        // directly.
                        val obj = if (cmdOp == 252) {
                            // The host picks the decoder: these three use ZstdHelper.parse, and
                            // any other host uses Base64.
                            val json = if (host == "/group/members"
                                || host == "/relation/friends"
                                || host == "/message/group/msg_read_list"
                            ) {
                                //解析解压方法
                                ZstdHelper.parse(data.toString())
                            } else {
                                String(Base64Utils.decode(data.toString()))
                            }
                            Mloger.d("host: $host\ndata: $json")
                            api.gson.fromJson<Any>(json, SafeClassContentCmdTypeToken().type)
                        } else {
                            Gson().fromJson<Any>(data, SafeClassContentJsonTypeToken().type)
                        }
                        back.onSuss?.invoke(obj, msg)
                    } catch (e: Exception) {
                        // Both decode and parse failures land here and reach the caller as -1000
                        // with HttpCons.ERROR_NET.
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败" + e)
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            }
            is String -> {

            }
            else -> {
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
