/*
 * Turns a socket reply into an object for back.onSuss, and reports decode or parse errors through
 * back.onFail. A non-null JsonElement is decoded according to cmdOp and host. A JSON null, or data
 * that is neither a JsonElement nor a String, succeeds with a null result, while a String reply
 * reaches neither callback.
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

class KickLoginDeviceSocketCallback(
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
                        // With cmdOp 252, the element's text is first turned into a JSON string
                        // and parsed by api.gson; any other cmdOp is parsed straight from the
                        // element by a fresh Gson.
                        val obj = if (cmdOp == 252) {
                            // Only these three hosts go through ZstdHelper.parse; every other host
                            // is Base64-decoded.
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
                            api.gson.fromJson<Any>(json, KickLoginDeviceSuccessStringType().type)
                        } else {
                            Gson().fromJson<Any>(data, KickLoginDeviceSuccessJsonType().type)
                        }
                        back.onSuss?.invoke(obj, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败" + e)
                        // Any exception becomes code -1000 with HttpCons.ERROR_NET and null data.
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
