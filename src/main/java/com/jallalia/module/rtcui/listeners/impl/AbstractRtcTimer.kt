/*
 * Gives IRtcTimerListener's three timer callbacks empty bodies, so subclasses override only what
 * they need.
 */
package com.jallalia.module.rtcui.listeners.impl

import com.jallalia.module.rtcui.listeners.IRtcTimerListener

abstract class AbstractRtcTimer : IRtcTimerListener {
    override fun onRtcChat(time: Long) {
    }

    override fun onWaitTimerCountDown(time: Long) {
    }

    override fun onConnectingCountDown(time: Long) {
    }

}
