/*
 * Base64-decodes a reply, logs the text with the host, and reads it through the api's Gson as a
 * list of BeanSxBill. The list is reported through onSuss, and decode or parse errors are reported
 * through onFail.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Turns a socket reply into SocketDataBack<List<BeanSxBill>> calls, parsing the payload as a List of BeanSxBill.
 */
class RecordPacketByMonthCallback(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<List<BeanSxBill>>
) : Function2<Any?, String, Unit> {

    override fun invoke(data: Any?, msg: String) {
        if (data is String) {
            try {
                // The payload arrives as Base64-encoded JSON
                val decode = Base64Utils.decode(data)
                // Kotlin's String(ByteArray) reads the decoded bytes as UTF-8.
                val str = String(decode)
                Mloger.d("host: $host\ndata: $str")
                val typeToken = RecordPacketByMonthTypeToken
                val resp = api.gson.fromJson<List<BeanSxBill>>(str, typeToken.type)
                back.onSuss?.invoke(resp, msg)
            } catch (e: Exception) {
                // Decode, log and parse errors all map to code -1000 and ERROR_NET, and the
                // exception is not passed on.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            // A reply that is not a string is sent to onSuss with a null list and with msg, or
            // ERROR_NET when msg is empty.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
