/*
 * Forwards a failure's code and message to the callback's onFail, passing the error payload on
 * only when it is a JsonElement and null otherwise.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanBillV2

class BillListV2FailHandler(private val back:SocketDataBack<List<BeanBillV2>>):(Int, String, Any?)->Unit {
    override fun invoke(code:Int, errMsg:String, er:Any?): Unit {
        back.onFail?.invoke(
            code,
            errMsg,
            if (er is JsonElement) er
            else null
        )
    }
}
