/*
 * A String result takes the decode-and-parse path, and any other result is still reported through
 * onSuss with a null bean. Callers therefore have to check for null rather than rely on onFail.
 * The debug log records host next to the decoded text.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

/**
 * Success callback for the transfer query. It decodes a Base64 JSON payload into BeanSxTransferInfo and
 * passes the result to back.
 */
class SxTransferQuerySuccess(private val host:String,api: BaseSocketApi,  back: SocketDataBack<BeanSxTransferInfo>)
    : Function2<Any?, String, Unit> {
    private val api:BaseSocketApi
    private val back: SocketDataBack<BeanSxTransferInfo>
    init {
        this.api = api
        this.back = back
    }

    override fun invoke(result: Any?, msg: String) {
        if (result is String) {
            // Any exception from decoding, parsing or the onSuss callback itself becomes onFail
            // with code -1000 and HttpCons.ERROR_NET, so the original error text is not passed on.
            try {
                val data = String(Base64Utils.decode(result), Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $data")
                val obj = api.getGson().fromJson<BeanSxTransferInfo?>(data, TransferQueryTypeToken.type)
                back.onSuss?.invoke(obj,msg)
            } catch (e: Exception) {
                back.onFail?.run {
                    this(-1000,
                        HttpCons.ERROR_NET,null)
                }
            }
        } else {
            // A non-String result counts as success: onSuss gets null and msg, or
            // HttpCons.ERROR_NET when msg is empty.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
