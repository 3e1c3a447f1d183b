/*
 * Error lambda whose callback may be null; in that case the error is dropped and Unit is returned
 * to satisfy the type.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanGroupMember

internal class GetGroupMemberOnError(private val callBack: IMDataCallBack<List<IMBeanGroupMember>>?) :
    (Int, String, JsonElement?) -> Unit {
    override fun invoke(errCode: Int, errMsg: String, info: JsonElement?) =
        callBack?.onError(errCode,errMsg) ?: Unit
}
