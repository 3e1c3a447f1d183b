/*
 * Connection state codes, using the same 0, 1 and 2 values as the auth status.
 */
package com.jallalia.lib.scoket.cons

object SCons {
    //正在连接中
    const val CONNECT_ING = 0
    //连接成功
    const val CONNECT_SUSS = 1
    //连接失败
    const val CONNECT_FAIL = 2
}
