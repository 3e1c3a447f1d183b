/*
 * Parses one socket reply into a BeanSxBill: String payloads are decoded with Base64Utils as
 * UTF-8, logged alongside the host and read with the api's Gson; other data is reported with no
 * result.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class SxReChangeQueryDataHandler (
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<BeanSxBill>
): (Any?, String) -> Unit {
    internal class BeanType : TypeToken<BeanSxBill>()
    override fun invoke(data: Any?, msg: String) {
        if (data is String) {
            try {
                val dataString = String(Base64Utils.decode(data), Charsets.UTF_8)
                Mloger.d("host: $host" + "\ndata: " + dataString)
                // Gson returns null for an empty JSON string, hence the nullable type; onSuss then
                // gets null with msg.
                val info: BeanSxBill? = api.gson.fromJson<BeanSxBill>(
                    dataString,
                    BeanType().type
                )
                back.onSuss?.invoke(info, msg)
            } catch (e: Exception) {
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            // Example: data null and msg "" gives onSuss(null, HttpCons.ERROR_NET).
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
