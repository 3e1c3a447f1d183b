/*
 * Error lambda that forwards the code and message to the group-info callback and discards the JSON
 * info.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanGroup

internal class GetGroupInfoOnError(private val callBack: IMDataCallBack<IMBeanGroup>) :
    (Int, String, JsonElement?) -> Unit {
    override fun invoke(errCode: Int, errMsg: String, info: JsonElement?) = callBack.onError(errCode, errMsg)
}
