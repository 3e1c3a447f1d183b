/*
 * A shared callback that does nothing when invoked, for callers that need one.
 */
package com.jallalia.lib.im.websocket.receive

/**
 * No-op callback.
 */
object EmptyWork : () -> Unit {
    override fun invoke() {
    }
}
