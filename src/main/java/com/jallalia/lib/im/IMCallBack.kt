/*
 * Callback pair for success, or failure with a code and message.
 */
package com.jallalia.lib.im

interface IMCallBack {

    /**
     * 成功之后的回调
     */
    fun onSuccess()


    /**
     * 登陆失败之后的回调
     */
    fun onError(code: Int, msg: String)
}
