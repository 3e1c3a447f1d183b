/*
 * Handles a successful socket reply by turning its payload into a BeanBase for back.onSuss. A
 * JsonElement payload is decoded along one of two paths chosen by cmdOp. For 252 its text is
 * unpacked according to host and parsed with api.gson; otherwise the element tree is mapped by a
 * new Gson. Any exception during decoding, parsing or the cast becomes back.onFail with -1000 and
 * HttpCons.ERROR_NET.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Decodes the payload into a result for back.onSuss, or reports a parse failure through
 * back.onFail.
 */
class DeleteIncomeOrExpendRecordSuccess(
    private val back: SocketDataBack<BeanBase>, private val cmdOp: Int, private val host: String,
    private val api: BaseSocketApi
) : Function2<Any?, String, Unit> {

    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // A JSON null payload counts as success with no result.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                // With cmdOp 252 the element holds encoded text, so data.toString() is unpacked
                // before parsing. For example, host "/message/group/msg_read_list" goes through
                // ZstdHelper, while any other host is Base64-decoded.
                val parsed: Any? = if (cmdOp == 252) {
                    // These hosts answer with zstd-compressed data, the others with Base64
                    val json = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(data.toString())
                    } else {
                        String(Base64Utils.decode(data.toString()))
                    }
                    Mloger.d("host: $host\ndata: $json")
                    api.gson.fromJson<Any>(json, DeleteIncomeOrExpendRecordBaseToken().type)
                } else {
                    Gson().fromJson<Any>(data, DeleteIncomeOrExpendRecordJsonToken().type)
                }
                // The cast sits inside the try, so a parsed value that is not a BeanBase is
                // reported through onFail rather than thrown.
                back.onSuss?.invoke(parsed as BeanBase?, msg)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Mloger.e("长连接消息解析失败$ex")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            // A String payload returns without calling onSuss or onFail; every other
            // non-JsonElement value, null included, is reported as success with no result.
            if (data is String) {
                return
            }
            back.onSuss?.invoke(null, msg)
        }
    }
}
