/*
 * Parses a long-connection reply into BeanGroupKouling and passes it to back.onSuss, or reports
 * failure through back.onFail. If cmdOp is 252, the element's text is first decompressed with Zstd
 * for three fixed hosts, or Base64-decoded for any other host, and then parsed with api.gson.
 * Otherwise the JsonElement is mapped directly by a new default Gson.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 返回结果
 * @property back [SocketDataBack]
 * @property cmdOp Int
 * @property host String
 * @property api BaseSocketApi
 * @constructor
 */
class GroupKoulingResponseHandler(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {

    /**
     * Invoke
     *
     * @param any Any?
     * @param msg String
     */
    override fun invoke(any: Any?, msg: String) {
        when {
            // An explicit JSON null ends here with onSuss(null, msg) and no parsing.
            any is JsonElement -> {
                if (any.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                // The success callback sits inside this try, so a throw from onSuss is turned into
                // an onFail call as well.
                try {
                    val data: Any? =
                        if (cmdOp == 252) { // 群组成员、好友、已读列表为 zstd 压缩, 其余为 Base64
                            // For example, "/relation/friends" selects Zstd; a host such as any
                            // other path under cmdOp 252 falls to Base64, whose bytes become a
                            // UTF-8 string.
                            val parse =
                                if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                    ZstdHelper.parse(any.toString()) // Zstd 解压
                                } else {
                                    String(Base64Utils.decode(any.toString())) // Base64 解码
                                }
                            // Logs the whole decoded payload at debug level before parsing.
                            Mloger.d("host: $host\ndata: $parse")
                            // Only this branch uses api.gson; the non-252 branch ignores its
                            // configuration.
                            api.gson.fromJson(
                                parse,
                                GroupKoulingStringTypeToken().type,
                            )
                        } else {
                            //json协议
                            Gson().fromJson(
                                any,
                                GroupKoulingElementTypeToken().type,
                            )
                        }
                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Every failure is reported as -1000 with HttpCons.ERROR_NET and a null
                    // object.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }

            // Non-JSON values, including null, succeed with null data; a String input triggers no
            // callback.
            any !is String -> {
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
