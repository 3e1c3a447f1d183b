/*
 * Turns a socket reply into a list of BeanUnreceivedCoinsRed for the callback. A String payload is
 * Base64-decoded as UTF-8 JSON, logged with the host and parsed by api.gson. Exceptions become
 * onFail(-1000, ERROR_NET). Other payloads give a null list with msg, or ERROR_NET when msg is
 * empty.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanUnreceivedCoinsRed
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import android.text.TextUtils
import kotlin.text.Charsets

class UnreceivedGroupCoinsRedDataHandler(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<List<BeanUnreceivedCoinsRed>>
) : (Any?, String) -> Unit {
    override fun invoke(jsonData: Any?, msg: String) {
        if (jsonData is String) {
            try {
                val decode = Base64Utils.decode(jsonData)
                val dataStr = String(decode, Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $dataStr")
                // An anonymous TypeToken keeps the List element type, so gson builds
                // BeanUnreceivedCoinsRed items instead of generic maps.
                val parsed: Any? = api.gson.fromJson(
                    dataStr,
                    object : TypeToken<List<BeanUnreceivedCoinsRed>>() {}.type
                )
                back.onSuss?.invoke(parsed as List<BeanUnreceivedCoinsRed>?, msg)
            } catch (e: Exception) {
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
