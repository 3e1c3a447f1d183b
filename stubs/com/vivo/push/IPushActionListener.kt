// Stand-in for the vivo push SDK (com.vivo.push.IPushActionListener, vendor AAR, not served): the state code of a push
// action (0 = success).
package com.vivo.push

fun interface IPushActionListener {
    fun onStateChanged(state: Int)
}
