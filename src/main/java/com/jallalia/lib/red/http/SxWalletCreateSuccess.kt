/*
 * Completes wallet creation by Base64-decoding a String result to UTF-8 JSON, logging it with host
 * and parsing it with the api's Gson into BeanOpenWallter for back.onSuss.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanOpenWallter
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

//钱包创建
class SxWalletCreateSuccess(private val host:String,
                            api: BaseSocketApi, back: SocketDataBack<BeanOpenWallter>):
    Function2<Any?, String, Unit> {
    private val api:BaseSocketApi
    private val back: SocketDataBack<BeanOpenWallter>
    init {
        this.api = api
        this.back = back
    }


    override fun invoke(result: Any?, msg: String) {
        if (result is String) {
            try {
                val data = String(Base64Utils.decode(result), Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $data")
                // The anonymous TypeToken subclass keeps the nullable BeanOpenWallter type
                // available to Gson at runtime.
                val obj = api.getGson().fromJson<BeanOpenWallter?>(data, object: TypeToken<BeanOpenWallter?>() {}.type)
                back.onSuss?.invoke(obj,msg)
            } catch (e: Exception) {
                back.onFail?.run {
                    this(-1000,
                        HttpCons.ERROR_NET,null)
                }
            }
        } else {
            // Non-String results reach onSuss with null, and with HttpCons.ERROR_NET if msg is
            // empty.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
