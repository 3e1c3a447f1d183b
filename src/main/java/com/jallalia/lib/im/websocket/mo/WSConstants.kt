/*
 * Groups websocket auth status codes; only WS_AUTH_FAIL_TOKEN is const.
 */
package com.jallalia.lib.im.websocket.mo

object WSConstants {
    val WS_AUTH_SUSS = 200
    const val WS_AUTH_FAIL_TOKEN = 10919
}
