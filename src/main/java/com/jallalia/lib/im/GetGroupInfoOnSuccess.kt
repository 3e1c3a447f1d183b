/*
 * Forwards a non-null group to the callback; a null payload produces no callback at all.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup

internal class GetGroupInfoOnSuccess(private val callBack: IMDataCallBack<IMBeanGroup>) :
    (IMBeanGroup?, String) -> Unit {
    override fun invoke(data: IMBeanGroup?, msg: String) {
        data?.apply {
            callBack.onSuccess(data)
        }
    }
}
