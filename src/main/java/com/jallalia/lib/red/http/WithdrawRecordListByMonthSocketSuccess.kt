/*
 * Parses a socket success payload into a list of BeanMoRecord for back.onSuss. When cmdOP is 252
 * the payload string is unpacked, by ZstdHelper for the three listed hosts or by Base64 for any
 * other, and then parsed with api.gson; other cmdOP values let a new Gson read the JsonElement
 * tree as is. Exceptions in decoding, parsing or casting are reported through back.onFail as -1000
 * with HttpCons.ERROR_NET.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoRecord
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

internal class WithdrawRecordListByMonthSocketSuccess(
    private val back: SocketDataBack<List<BeanMoRecord>>, private val cmdOP: Int,
    private val host: String, private val api: BaseSocketApi
) : Function2<Any?, String, Unit> {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // JSON null means success with no list, without a parse attempt.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val bean = if (cmdOP == 252) {
                    val result =
                        if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(data.toString())
                        } else {
                            val decode = Base64Utils.decode(data.toString())
                            String(decode)
                        }
                    Mloger.d("host: $host" + "\n" + "data: $result")
                    api.gson.fromJson<Any>(result, WithdrawRecordListByMonthTypeTokenParsed().type)
                } else {
                    Gson().fromJson<Any>(data, WithdrawRecordListByMonthTypeTokenDirect().type)
                }
                // The generic cast is unchecked: it only checks that the value is a List, so
                // element types are not verified here.
                back.onSuss?.invoke(bean as List<BeanMoRecord>?, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
