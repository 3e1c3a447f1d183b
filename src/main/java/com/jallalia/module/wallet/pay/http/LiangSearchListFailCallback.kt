/*
 * Forwards a failure to back.onFail, passing data only when it is a JsonElement and null
 * otherwise.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanMyLiang

class LiangSearchListFailCallback(private val back: SocketDataBack<List<BeanMyLiang>>): (Int, String, Any?)->Unit{
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code,errMsg,data as? JsonElement)
    }
}
