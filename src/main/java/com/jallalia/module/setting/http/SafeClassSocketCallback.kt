/*
 * Parses a socket reply into a List<BeanSafeClass> and passes it to back.onSuss; a decode or parse
 * exception instead calls back.onFail with -1000 and HttpCons.ERROR_NET. A JSON null element, or a
 * reply that is neither a JsonElement nor a String, gives onSuss a null result. A String reply is
 * dropped without calling back.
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

class SafeClassSocketCallback(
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
                        // The cmdOp 252 path reads data.toString() as encoded text and uses
                        // api.gson with SafeClassCmdTypeToken; other values use a new Gson and
                        // SafeClassJsonTypeToken, which name the same list type.
                        val obj = if (cmdOp == 252) {
                            val json = if (host == "/group/members"
                                || host == "/relation/friends"
                                || host == "/message/group/msg_read_list"
                            ) {
                                //解析解压方法
                                ZstdHelper.parse(data.toString())
                            } else {
                                String(Base64Utils.decode(data.toString()))
                            }
                            // Logs the whole decoded payload at debug level before parsing.
                            Mloger.d("host: $host\ndata: $json")
                            api.gson.fromJson<Any>(json, SafeClassCmdTypeToken().type)
                        } else {
                            Gson().fromJson<Any>(data, SafeClassJsonTypeToken().type)
                        }
                        back.onSuss?.invoke(obj, msg)
                    } catch (e: Exception) {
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
