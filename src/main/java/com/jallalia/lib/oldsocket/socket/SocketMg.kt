/*
 * A contract for a socket that connects to an address and sends ByteString frames.
 */
package com.jallalia.lib.oldsocket.socket

import okio.ByteString

interface SocketMg {

    fun isConnect(): Boolean

    fun connect(socket: String)

    fun send(msg: ByteString): Boolean

    fun disConnect()
}
