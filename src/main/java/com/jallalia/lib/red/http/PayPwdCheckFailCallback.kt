/*
 * Hands a failed payment password check from the socket layer to a SocketDataBack of BeanBase.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

/**
 * 长连接-检查支付密码是否正确-请求失败
 */
class PayPwdCheckFailCallback(private val back:SocketDataBack<BeanBase>):(Int,String,Any?) ->Unit{
    override fun invoke(code: Int, error: String, data: Any?) {
        // Data that is not a JsonElement is passed to onFail as null, and nothing runs if onFail
        // is unset.
        back.onFail?.invoke(code,error,data as? JsonElement)
    }
}
