/*
 * Reads SocketManager's conf; when conf is null, logs are dropped, isLogin is false and the token
 * is "".
 */
package com.jallalia.lib.scoket.utils

import com.jallalia.lib.scoket.SocketManager

object SocketUtils {
    @JvmStatic
    fun logD(v: String) {
        SocketManager.instance.conf?.log(v)
    }

    fun isLogin(): Boolean {
        return SocketManager.instance.conf?.isLogin() ?: false
    }
    fun getToken(): String {
        return SocketManager.instance.conf?.getToken()?:""
    }
}
