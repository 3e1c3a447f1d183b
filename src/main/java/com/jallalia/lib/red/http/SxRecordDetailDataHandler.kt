/*
 * Decodes a socket reply into a single BeanSxBill for the held SocketDataBack, using the same
 * Base64Utils, UTF-8, log and Gson steps as the reply handlers beside it, with its own nested
 * TypeToken.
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

class SxRecordDetailDataHandler(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<BeanSxBill>
) : (Any?, String) -> Unit {

    internal class BeanType : TypeToken<BeanSxBill>()

    override fun invoke(data: Any?, msg: String) {
        if (data is String) {
            try {
                val dataString = String(Base64Utils.decode(data), Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $dataString")
                val info : BeanSxBill? = api.gson.fromJson<BeanSxBill>(
                    dataString,
                    BeanType().type
                )
                // This call sits inside the try, so an exception thrown by the onSuss callback is
                // reported again through onFail.
                back.onSuss?.invoke(info, msg)
            } catch (e : Exception) {
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            // An empty msg becomes HttpCons.ERROR_NET before reporting.
            var string = msg
            if (TextUtils.isEmpty(msg)) {
                string = HttpCons.ERROR_NET
            }
            back.onSuss?.invoke(null, string)
        }
    }
}
