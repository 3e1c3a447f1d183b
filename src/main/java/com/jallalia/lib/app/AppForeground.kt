/*
 * Forwards app-foreground transitions to the socket client and does nothing on background
 * transitions.
 */
package com.jallalia.lib.app

import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.Foreground

class AppForeground : Foreground.Listener {

    override fun onBecameForeground() {
        SocketClient.onBecameForeground()
    }

    override fun onBecameBackground() {
    }
}
