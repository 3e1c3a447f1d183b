/*
 * Handles a group-status response. A non-null value is stored through updateGroupStatus and then
 * reported; otherwise the earlier res is reported as an Int and stored.
 */
package com.jallalia.lib.im

import com.jallalia.lib.extend.toInt

internal class GetAndUpGroupStatusOnSuccess(
    private val callBack: IMDataCallBack<Int>,
    private val res: Boolean?,
    private val type: Int,
    private val manager: IMGroupManager,
    private val groupId: Long
) : (Int?, String) -> Unit {
    override fun invoke(data: Int?, msg: String) {
        if (null != data) {
            updateGroupStatus(type, manager, groupId, data)
            callBack.onSuccess(data)
        } else {
            // If both data and res are null, no callback fires, but updateGroupStatus still runs
            // with null.
            res?.apply {
                callBack.onSuccess(toInt())
            }
            updateGroupStatus(type, manager, groupId, res?.toInt())
        }
    }
}
