/*
 * Handles one socket reply for a BeanSxRedInfo result: a String payload is decoded with
 * Base64Utils, read as UTF-8, logged with the host and parsed by the api's Gson, then passed to
 * onSuss with the original msg.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxRedInfo
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class SxOpenCoinsRedDataHandler(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<BeanSxRedInfo>
) : (Any?, String) -> Unit {

    /**
     * The TypeToken subclass hands Gson the concrete BeanSxRedInfo type at runtime.
     */
    internal class BeanType : TypeToken<BeanSxRedInfo>()

    override fun invoke(data: Any?, msg: String) {
        if (data is String) {
            try {
                val dataString = String(Base64Utils.decode(data), Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $dataString")
                val info = api.gson.fromJson<BeanSxRedInfo>(
                    dataString,
                    BeanType().type
                )
                back.onSuss?.invoke(info, msg)
            } catch (e: Exception) {
                // Reached on a decode or parse failure, or if onSuss itself throws, since that
                // call sits inside the try.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
