package com.jallalia.lib.oldsocket.interfaces

/**
 * socket消息协议转化
 */
interface IProtocolProcessor {

    /**
     * socket连接成功
     */
    fun onSocketOpen()

    /**
     * socket连接错误
     */
    fun onSocketError(t:Throwable,code:Int?)


    /**
     * socket消息转发
     */
    fun makeMsgContent(operation: Int, sequenceId:Long, result: String)

}
