/*
 * Decodes a Base64 reply, logs it with the host, and parses it with the api's Gson into a list of
 * BeanNewSXStatistics. The list is passed to onSuss, and errors are passed to onFail.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanNewSXStatistics
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Turns a socket reply into SocketDataBack<List<BeanNewSXStatistics>> calls, parsing the payload as a List of
 * BeanNewSXStatistics.
 */
class StatisticsCallback(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<List<BeanNewSXStatistics>>
) : Function2<Any?, String, Unit> {

    override fun invoke(data: Any?, msg: String) {
        if (data is String) {
            try {
                // The payload arrives as Base64-encoded JSON
                val decode = Base64Utils.decode(data)
                val str = String(decode)
                Mloger.d("host: $host\ndata: $str")
                val typeToken = StatisticsTypeToken
                // The out projection becomes a Java wildcard, which Gson reads at its upper bound,
                // so each element is built as BeanNewSXStatistics.
                val resp = api.gson.fromJson<List<out BeanNewSXStatistics>>(str, typeToken.type)
                back.onSuss?.invoke(resp, msg)
            } catch (e: Exception) {
                // Failures in decoding, logging or parsing all become code -1000 with ERROR_NET,
                // and the exception is discarded.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            // A reply that is not a string reaches onSuss with a null list and msg, or ERROR_NET
            // when msg is empty.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
