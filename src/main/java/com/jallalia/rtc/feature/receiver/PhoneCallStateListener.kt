/*
 * Callbacks for the system call states off-hook, idle and ringing.
 */
package com.jallalia.rtc.feature.receiver

interface PhoneCallStateListener {
    fun onDialing()
    fun onIdle()
    fun onRing()
}
