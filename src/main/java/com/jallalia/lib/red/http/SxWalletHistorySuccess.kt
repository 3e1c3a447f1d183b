/*
 * Parses a wallet history reply: a String result is Base64-decoded to UTF-8 JSON, logged with host
 * and read by the api's Gson as a List of BeanSxBill for back.onSuss.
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

class SxWalletHistorySuccess(private val host:String,
                           api: BaseSocketApi, back: SocketDataBack<List<BeanSxBill>>):
    Function2<Any?, String, Unit> {
    private val api:BaseSocketApi
    private val back: SocketDataBack<List<BeanSxBill>>
    init {
        this.api = api
        this.back = back
    }


    override fun invoke(result: Any?, msg: String) {
        if (result is String) {
            try {
                val data = String(Base64Utils.decode(result), Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $data")
                // The TypeToken subclass keeps the List element type, which erasure would
                // otherwise drop, so Gson builds BeanSxBill items.
                val obj = api.getGson().fromJson<List<BeanSxBill>?>(data, object: TypeToken<List<BeanSxBill>?>() {}.type)
                back.onSuss?.invoke(obj,msg)
            } catch (e: Exception) {
                back.onFail?.run {
                    this(-1000,
                        HttpCons.ERROR_NET,null)
                }
            }
        } else {
            // Anything other than a String, including null, yields onSuss with a null list and
            // msg, or HttpCons.ERROR_NET when msg is empty.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
