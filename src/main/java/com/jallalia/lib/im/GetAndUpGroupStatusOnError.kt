package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.jallalia.lib.extend.toInt

internal class GetAndUpGroupStatusOnError(
    private val res: Boolean?,
    private val callBack: IMDataCallBack<Int>,
    private val type: Int,
    private val manager: IMGroupManager,
    private val groupId: Long
) : (Int, String, JsonElement?) -> Unit {
    /**
     * A failed request still reports the earlier value res as success, converted with toInt;
     * with no earlier value the error goes to onError.
     */
    override fun invoke(errCode: Int, errMsg: String, element: JsonElement?) {
        res?.apply {
            callBack.onSuccess(toInt())
        } ?: callBack.onError(errCode, errMsg)
        // This runs even when res is null, and then passes null.
        updateGroupStatus(type, manager, groupId, res?.toInt())
    }
}
