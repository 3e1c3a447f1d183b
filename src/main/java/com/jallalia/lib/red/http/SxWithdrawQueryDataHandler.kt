/*
 * Turns a socket reply for the withdraw query into a BeanSxBill callback. A String payload is
 * decoded, logged with the host and parsed, then passed to onSuss with msg. Any exception on that
 * path becomes onFail(-1000, ERROR_NET). Any other payload, including null, produces a null
 * success.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

/**
 * Decodes a Base64 string payload to UTF-8 JSON and parses it with the type from
 * SxWithdrawQueryType.
 */
class SxWithdrawQueryDataHandler(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<BeanSxBill>
) : (Any?, String) -> Unit {
    override fun invoke(jsonData: Any?, msg: String) {
        if (jsonData is String) {
            try {
                val decode = Base64Utils.decode(jsonData)
                val dataStr = String(decode, Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $dataStr")
                // The parse result is kept as Any? and cast below, so a null result reaches onSuss
                // as null.
                val tClass: Any? = api.gson.fromJson(dataStr, SxWithdrawQueryType().type)
                back.onSuss?.invoke(tClass as BeanSxBill?, msg)
            } catch (e: Exception) {
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            // Non-String payloads carry no bean, so success is reported with null, and an empty
            // msg is replaced by ERROR_NET so the caller always gets text.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
