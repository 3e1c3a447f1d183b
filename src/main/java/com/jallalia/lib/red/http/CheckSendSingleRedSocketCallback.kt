/*
 * Parses a socket reply for a single red packet send check into a BeanBase and reports it through
 * back.onSuss, or through back.onFail if decoding throws. When cmdOp is 252 the text is first
 * decoded by host as zstd or Base64 and then parsed with api.gson. Any other cmdOp parses the JSON
 * tree directly. Payloads that are not String or JsonElement, null included, become a null
 * success.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class CheckSendSingleRedSocketCallback constructor(
    private val back: SocketDataBack<BeanBase>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) :
    Function2<Any?, String, Unit> {
    override fun invoke(data: Any?, errorMsg: String) {
        if (data is JsonElement) {
            // A JSON null returns early as a success with a null bean.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, errorMsg)
                return
            }
            try {
                // Only cmdOp 252 needs decoding; other replies go from the JsonElement tree to a
                // new Gson instance.
                val parseData = if (cmdOp == 252) {
                    // These hosts send zstd-compressed data, all others Base64
                    var dataDec = if (host == "/group/members" ||
                        host == "/relation/friends" ||
                        host == "/message/group/msg_read_list"
                    ) {
                        ZstdHelper.parse(data.toString())
                    } else {
                        String(Base64Utils.decode(data.toString()))
                    }
                    Mloger.d("host: $host\ndata: $dataDec")
                    api.gson.fromJson<BeanBase?>(
                        dataDec,
                        object : TypeToken<BeanBase?>() {}.type
                    )
                } else {
                    Gson().fromJson<BeanBase?>(
                        data,
                        object : TypeToken<BeanBase?>() {}.type
                    )
                }
                back.onSuss?.invoke(parseData, errorMsg)
            } catch (e: Exception) {
                // Exceptions raised by the onSuss handler inside the try also reach here and
                // produce onFail with -1000 and HttpCons.ERROR_NET.
                e.printStackTrace()
                Mloger.e("长连接消息解析失败${e}")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            back.onSuss?.invoke(null, errorMsg)
        }
    }
}
