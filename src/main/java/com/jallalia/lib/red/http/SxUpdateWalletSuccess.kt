/*
 * Handles a wallet update reply by decoding a Base64 String result as UTF-8 JSON, logging it with
 * host and parsing it into BeanSXWalletInfo with the api's Gson before calling back.onSuss. Decode
 * or parse errors go to onFail with -1000; a non-String result goes to onSuss with a null bean.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class SxUpdateWalletSuccess(private val host:String,
                  api: BaseSocketApi, back: SocketDataBack<BeanSXWalletInfo>):
    Function2<Any?, String, Unit> {
    private val api:BaseSocketApi
    private val back: SocketDataBack<BeanSXWalletInfo>
    init {
        this.api = api
        this.back = back
    }


    override fun invoke(result: Any?, msg: String) {
        if (result is String) {
            try {
                val data = String(Base64Utils.decode(result), Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $data")
                // The anonymous TypeToken subclass keeps the nullable BeanSXWalletInfo type available to
                // Gson at runtime.
                val obj = api.getGson().fromJson<BeanSXWalletInfo?>(data, object: TypeToken<BeanSXWalletInfo?>() {}.type)
                back.onSuss?.invoke(obj,msg)
            } catch (e: Exception) {
                back.onFail?.run {
                    this(-1000,
                        HttpCons.ERROR_NET,null)
                }
            }
        } else {
            // An empty msg is replaced by HttpCons.ERROR_NET so the caller still gets text
            // alongside the null bean.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
