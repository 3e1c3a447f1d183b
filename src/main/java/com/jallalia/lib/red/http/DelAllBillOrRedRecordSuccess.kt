/*
 * Handles a successful socket reply by Base64-decoding a String payload, logging it with the host,
 * and parsing it into a BeanBase for back.onSuss through api.gson.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class DelAllBillOrRedRecordSuccess(private val host: String, private val api: BaseSocketApi, private val back: SocketDataBack<BeanBase>): Function2<Any?, String, Unit> {

    override fun invoke(data: Any?, msg: String) {
        // The payload arrives as a Base64 string; any other type is success with no result.
        if (data is String) {
            try {
                val toJson = String(Base64Utils.decode(data))
                Mloger.d("host: $host\ndata: $toJson")
                val parsed = api.gson.fromJson<Any>(toJson, DelAllBillOrRedRecordToken().type)
                back.onSuss?.invoke(parsed as BeanBase?, msg)
            } catch (e: Exception) {
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            // An empty msg is replaced by HttpCons.ERROR_NET, so the caller still receives a
            // message alongside the null result.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
