/*
 * Shared lambda that takes any value and a string, doing nothing.
 */
package com.jallalia.lib.im.websocket.receive

val NoopStringCallback: (Any?, String) -> Unit = { _, _ -> }
