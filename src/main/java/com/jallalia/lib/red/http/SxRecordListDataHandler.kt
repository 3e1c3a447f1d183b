/*
 * Parses one socket reply into a list of BeanSxBill: a String payload is decoded with Base64Utils,
 * read as UTF-8, logged with the host and given to the api's Gson with the nested list TypeToken.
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

class SxRecordListDataHandler(
    private val host: String,
    private val api: BaseSocketApi,
    private val back: SocketDataBack<List<BeanSxBill>>
) : (Any?, String) -> Unit {

    /**
     * Subclassing TypeToken keeps the generic element type, which a plain class literal would lose
     * to erasure.
     */
    internal class BeanType : TypeToken<MutableList<BeanSxBill>>()

    override fun invoke(data: Any?, msg: String) {
        if (data is String) {
            try {
                val dataString = String(Base64Utils.decode(data), Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $dataString")
                val info: MutableList<BeanSxBill>? = api.gson.fromJson<MutableList<BeanSxBill>>(
                    dataString,
                    BeanType().type
                )
                back.onSuss?.invoke(info, msg)
            } catch (e : Exception) {
                // A failure in decoding, parsing or the onSuss call reports -1000 with
                // HttpCons.ERROR_NET.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else {
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
