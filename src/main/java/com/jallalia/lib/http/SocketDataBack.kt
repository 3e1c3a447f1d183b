package com.jallalia.lib.http

import com.google.gson.JsonElement

/**
 * Callback pair for one socket request. The setters return this so calls can be chained, and both
 * callbacks stay nullable so the owner can detach them.
 */
class SocketDataBack<T> {
    var onSuss: ((data:T?,code:String) -> Unit)? = null
    var onFail : ((errorCode:Int,code:String,data:JsonElement?) -> Unit)? = null

    @JvmName("withOnSuss")
    fun setOnSuss(suss :((data:T?,code:String) -> Unit)?):SocketDataBack<T>{
        this.onSuss = suss
        return this
    }

    @JvmName("withOnFail")
    fun setOnFail(suss :((errorCode:Int,code:String,data:JsonElement?)-> Unit)?): SocketDataBack<T>{
        this.onFail = suss
        return this
    }

    // A failure gathered step by step (code, the failed task's data, message), then handed to onFail by backErr.
    private var errorCode = 0
    private var netErrorCode: Any? = null
    private var info = ""

    fun setErrorCode(code: Int): SocketDataBack<T> = apply { errorCode = code }
    fun setNetErrorCode(data: Any?): SocketDataBack<T> = apply { netErrorCode = data }
    fun setInfo(msg: String): SocketDataBack<T> = apply { info = msg }

    /** Calls onFail with what the setters above gathered; only JSON data is passed on, as the send helpers do. */
    fun backErr() {
        onFail?.invoke(errorCode, info, netErrorCode as? JsonElement)
    }

    // The same setters under the names part of the callers use.
    fun setOnSuss_2(suss: (data: T?, code: String) -> Unit): SocketDataBack<T> = setOnSuss(suss)
    fun setOnFail_2(suss: (errorCode: Int, code: String, data: JsonElement?) -> Unit): SocketDataBack<T> = setOnFail(suss)
}
