package com.jallalia.lib.im

import com.tencent.mars.xlog.Mloger

/**
 * Like IMCallBack, but onSuccess delivers a result of type T.
 */
interface IMDataCallBack<in T> {

    /**
     * 成功之后的回调
     */
    fun onSuccess(obj: T) {
        callBack(obj, 0, 0, null)
    }

    /**
     * 失败之后的回调
     */
    fun onError(errCode: Int, errMsg: String) {
        Mloger.e("IMDataCallBack onError $errCode $errMsg")
    }

    /**
     * One-method form of onSuccess (pType 0, pCode 0): an implementation overrides either this or onSuccess.
     */
    fun callBack(data: T, pType: Int, pCode: Int, emessage: String?) {
        onSuccess(data)
    }
}
