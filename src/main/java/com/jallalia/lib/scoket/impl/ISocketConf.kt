package com.jallalia.lib.scoket.impl

/**
 * @param address 服务器地址
 * @param token 登录token
 * @param onError 错误提示
 * @param log 日志
 * @param isLogin 是否为登录状态, 是否需要重连操作
 */
interface ISocketConf {
    fun getAddress(): String
    fun getToken(): String?
    fun onError(t: Throwable, code: Int?)
    fun log(v: String)
    /**
     * Read through SocketUtils.isLogin, which also reports false when no conf is set.
     */
    fun isLogin(): Boolean
}
