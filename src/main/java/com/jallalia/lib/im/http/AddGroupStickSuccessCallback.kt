/*
 * Turns a socket success payload into a result for back.onSuss, and reports any exception during
 * decoding or parsing to back.onFail as code -1000 with HttpCons.ERROR_NET. Each instance is built
 * with the request's op code and host, which choose how the reply is decoded.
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
 * 成功回调
 */
class AddGroupStickSuccessCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(bsBean: Any?, message: String) {
        if (bsBean is JsonElement) {
            if (bsBean.isJsonNull) {
                back.onSuss?.invoke(null, message)
            } else {
                try {
                    // Op 0xFC carries encoded text, which is decoded to JSON, logged, and parsed
                    // with api.gson. Any other op parses the element as it is with a new Gson.
                    val getResponseBean = if (cmdOp == 0xFC) {
                        // Only these three hosts use ZstdHelper; every other host is
                        // Base64-decoded.
                        val data = if (host == "/group/members" || (host == "/relation/friends") || (host == "/message/group/msg_read_list")) {
                            ZstdHelper.parse(bsBean.toString())
                        } else {
                            String(Base64Utils.decode(bsBean.toString()))
                        }
                        Mloger.d("host: $host\ndata: $data")
                        api.gson.fromJson<Any?>(data, AddGroupStickRawTypeToken().type)
                    } else {
                        Gson().fromJson<Any?>(bsBean, AddGroupStickJsonTypeToken().type)
                    }
                    back.onSuss?.invoke(getResponseBean, message)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (bsBean !is String) {
            back.onSuss?.invoke(null, message)
        }
    }
}
