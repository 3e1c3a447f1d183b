/*
 * Loads wallet info: a String result is Base64-decoded as UTF-8, logged with host, parsed by the
 * api's Gson into BeanSXWalletInfo and passed with msg to back.onSuss.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class SxWalletInfoSuccess (private val host:String,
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
                val obj = api.getGson().fromJson<BeanSXWalletInfo?>(data, object: TypeToken<BeanSXWalletInfo?>() {}.type)
                back.onSuss?.invoke(obj,msg)
            } catch (e: Exception) {
                back.onFail?.run {
                    this(-1000,
                        HttpCons.ERROR_NET,null)
                }
            }
        } else {
            // A non-String result is still delivered as success with a null bean; an empty msg
            // becomes HttpCons.ERROR_NET.
            back.onSuss?.invoke(null, if (TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
