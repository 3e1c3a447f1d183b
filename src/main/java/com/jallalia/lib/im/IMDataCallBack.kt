package com.jallalia.lib.im

/**
 * Like IMCallBack, but onSuccess delivers a result of type T.
 */
interface IMDataCallBack<in T> {

    /**
     * 成功之后的回调
     */
    fun onSuccess(obj: T)

    /**
     * 失败之后的回调
     */
    fun onError(errCode: Int, errMsg: String)
}
