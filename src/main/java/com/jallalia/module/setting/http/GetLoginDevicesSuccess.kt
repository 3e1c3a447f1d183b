/*
 * Parses a socket reply for the logged-in device list and reports it to SocketDataBack: JSON null,
 * or a value that is neither a JsonElement nor a String, gives onSuss with null, a String gives no
 * callback, and other JSON becomes a List<BeanLoggedDevice> passed to onSuss. Command 252 unpacks
 * the payload from its string form and parses it with api.gson; other commands parse the element
 * with a new Gson.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.setting.bean.BeanLoggedDevice
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 获取登录设备列表
 * 成功
 */
class GetLoginDevicesSuccess(private val back: SocketDataBack<Any>, private val cmdOp: Int, private val host: String, private val api: BaseSocketApi) : Function2<Any?, String, Unit> {
    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    val bean: List<BeanLoggedDevice>? = // 解压
                        if (cmdOp == 252) {
                            // Example: cmdOp 252 with host "/relation/friends" goes through
                            // ZstdHelper; any host outside these three is Base64-decoded.
                            val json = if (host == "/group/members" ||
                                host == "/relation/friends" ||
                                host == "/message/group/msg_read_list"
                            ) {
                                ZstdHelper.parse(o.toString())
                            } else {
                                String(Base64Utils.decode(o.toString()))
                            }
                            // Logs the whole decoded payload at debug level before parsing.
                            Mloger.d("host: $host\ndata: $json")
                            api.gson.fromJson<List<BeanLoggedDevice>?>(
                                json,
                                GetLoginDevicesSuccessStringType().type
                            )
                        } else {
                            Gson().fromJson<List<BeanLoggedDevice>?>(
                                o,
                                GetLoginDevicesSuccessJsonType().type
                            )
                        }
                    back.onSuss?.invoke(bean, msg)
                } catch (e: Exception) {
                    // Any exception, from unpacking, parsing or onSuss, becomes onFail with -1000
                    // and no parameters.
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (o !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
