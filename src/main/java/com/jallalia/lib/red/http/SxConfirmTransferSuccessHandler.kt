/*
 * Handles a confirm-transfer reply. A String payload is Base64-decoded as UTF-8, logged with the
 * host, parsed into BeanSX through SxConfirmTransferTypeToken and passed to onSuss. A payload of
 * any other kind gives onSuss a null result.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils

import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSX
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

import kotlin.text.Charsets

class SxConfirmTransferSuccessHandler(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<BeanSX>
) : Function2<Any?, String, Unit> {

    override fun invoke(data: Any?, msg: String) {
        when(data) {
            is String -> {
                try {
                    // A decode or parse error thrown here is caught and turned into onFail with
                    // code -1000 and HttpCons.ERROR_NET.
                    val str = String(Base64Utils.decode(data), Charsets.UTF_8)
                    Mloger.d("host: $host\ndata: $str")
                    val type = SxConfirmTransferTypeToken()
                    val result = api.gson.fromJson<Any>(str, type.type)
                    // The cast sits inside the try, so a mismatched result type, or an exception
                    // thrown by onSuss, also ends in onFail.
                    back.onSuss?.invoke(result as BeanSX?, msg)
                } catch(e: Exception) {
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }

            else -> {
                // For a null or non-String payload, onSuss gets null data, and msg is kept unless
                // it is null or empty.
                back.onSuss?.invoke(null, if(TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
            }
        }
    }
}
