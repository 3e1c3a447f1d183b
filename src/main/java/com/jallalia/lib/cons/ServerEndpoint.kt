package com.jallalia.lib.cons

import cons.BHttpCons

/**
 * Global mutable state. The entrance and SaaS lists start empty; none of the lists has locking.
 */
object ServerEndpoint {
    // The system property app.server points every address at a server on this machine (the stand-in server).
    var defaultUrl = BHttpCons.localServer() ?: "https://203.0.113.10:8989"

    //入口通信
    var entranceServices: MutableList<String> = ArrayList()

    //请求saas地址
    var sassServices: MutableList<String> = ArrayList()

    //云文件服务地址 (the encrypted IP list files)
    var cloudServices: MutableList<String> =
        BHttpCons.localServer()?.let { mutableListOf("$it/files") } ?: BHttpCons.CLOUD_FILE_SERVICE.toMutableList()
}
