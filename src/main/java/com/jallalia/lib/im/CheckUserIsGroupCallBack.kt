/*
 * Receives a fetched group and writes it to the group manager, the group cache and the member
 * store, in that order. Only then does it report killStatus, converted with toBoolean. Errors pass
 * straight through.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.extend.toBoolean

/**
 * 功能描述 查询用户是否属于群的回调
 *
 */
class CheckUserIsGroupCallBack(private val callBack: IMDataCallBack<Boolean>,private val manager: IMGroupManager) :IMDataCallBack<IMBeanGroup>{
    override fun onError(errCode: Int, errMsg: String) {
        callBack.onError(errCode,errMsg)
    }

    override fun onSuccess(obj: IMBeanGroup) {
        manager.groupManager.createGroup(obj, null)
        manager.saveGroupCache(obj)
        manager.saveGroupMember(obj)
        callBack.onSuccess(obj.killStatus.toBoolean())
    }

}
