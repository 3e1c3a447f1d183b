package com.jallalia.lib.scoket.impl

/**
 * @param onOpen 连接成功
 * @param onClosed 关闭连接
 * @param onFailure 连接失败
 * @param onMessage 消息回调
 */
interface ISocketMsgBack {
    fun onOpen()
    fun onClosed(code: Int, reason: String?)
    fun onFailure(t: Throwable)
    /**
     * msg may be null, so implementations must handle a message with no body.
     */
    fun onMessage(op: Int, seq: Long, msg: String?)

    fun onLoginOutTime() //先放这 有需要再做操作

}
