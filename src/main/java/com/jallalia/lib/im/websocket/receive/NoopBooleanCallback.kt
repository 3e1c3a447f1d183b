/*
 * Shared lambda that takes a Boolean and does nothing.
 */
package com.jallalia.lib.im.websocket.receive

val NoopBooleanCallback: (Boolean) -> Unit = {}
