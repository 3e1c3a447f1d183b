/*
 * Receives three time callbacks: the wait timer, the connecting countdown and the call duration
 * after connecting.
 */
package com.jallalia.module.rtcui.listeners

interface IRtcTimerListener {

    /**
     * 等待超时计时
     */
    fun onWaitTimerCountDown(time: Long)

    /**
     * 邀请等待与响铃超时 直接结束
     */
    fun onConnectingCountDown(time: Long)

    /**
     * 连接成功后通话计时
     */
    fun onRtcChat(time: Long)

}
