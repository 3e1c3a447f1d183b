/*
 * Error lambda that forwards the code and message to a Long callback, ignoring the JSON element.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

internal class DissolutionGroupOnError(private val callBack: IMDataCallBack<Long>) :(Int,String,JsonElement?)->Unit{
    override fun invoke(errCode: Int, errMsg: String, jsonElement: JsonElement?) {
        callBack.onError(errCode,errMsg)
    }
}
