/*
 * On success, reports the dissolved groupId to the callback, then removes that group from the
 * manager; the response data is ignored.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup

internal class DissolutionGroupOnSuccess(
    private val callBack: IMDataCallBack<Long>,
    private val groupId: Long,
    private val manager: IMGroupManager
) : (IMBeanGroup?, String) -> Unit {
    override fun invoke(data: IMBeanGroup?, msg: String) {
        callBack.onSuccess(groupId)
        manager.delGroupById(groupId)
    }
}
