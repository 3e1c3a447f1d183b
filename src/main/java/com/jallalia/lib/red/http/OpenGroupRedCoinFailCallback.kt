/*
 * Passes a failed group red packet open request from the socket layer to the SocketDataBack,
 * keeping its code and error unchanged.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanOpenMoRed

/**
 * 长连接-拆群红包请求-请求失败
 */
class OpenGroupRedCoinFailCallback(private val back:SocketDataBack<BeanOpenMoRed>): (Int, String, Any?) ->Unit{
    override fun invoke(code: Int, error: String, data: Any?) {
        // Data that is not a JsonElement, null included, reaches onFail as null; if onFail is
        // unset nothing runs.
        back.onFail?.invoke(code,error,data as? JsonElement)
    }
}
