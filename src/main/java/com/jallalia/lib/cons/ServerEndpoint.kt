package com.jallalia.lib.cons

/**
 * Global mutable state. Both lists start empty and have no locking.
 */
object ServerEndpoint {
    var defaultUrl = "https://203.0.113.10:8989"

    //入口通信
    var entranceServices: MutableList<String> = ArrayList()

    //请求saas地址
    var sassServices: MutableList<String> = ArrayList()
}
