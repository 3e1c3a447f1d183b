/*
 * Turns one socket reply into a BeanSX and hands it, or a failure, to the SocketDataBack; the
 * instance is itself a (Any?, String) -> Unit, so it can be passed wherever that callback shape is
 * expected.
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

class SxCreateWithdrawDataHandler(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<BeanSX>
) : (Any?, String) -> Unit {

    override fun invoke(data: Any?, msg: String) {
        if (data is String) {
            try {
                val dataString = String(Base64Utils.decode(data), Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $dataString")
                val info = api.gson.fromJson<BeanSX>(
                    dataString,
                    SxCreateWithdrawBeanType().type
                )
                back.onSuss?.invoke(info, msg)
            } catch (e: Exception) {
                // Decode, parse or onSuss failures all land here as code -1000 with
                // HttpCons.ERROR_NET, and the exception is dropped.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            // Non-String data still goes to onSuss, with a null result, and an empty msg is
            // replaced by HttpCons.ERROR_NET.
            var string = msg
            if (TextUtils.isEmpty(msg)) {
                string = HttpCons.ERROR_NET
            }
            back.onSuss?.invoke(null, string)
        }
    }
}
