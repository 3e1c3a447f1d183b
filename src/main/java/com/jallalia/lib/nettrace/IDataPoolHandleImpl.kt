package com.jallalia.lib.nettrace

import java.util.concurrent.ConcurrentHashMap

/**
 * The traces of the HTTP calls made since the last clear, by call id.
 */
class IDataPoolHandleImpl private constructor() {

    val traceModelMap: MutableMap<String, NetworkTraceBean> = ConcurrentHashMap()

    companion object {
        private val pool by lazy { IDataPoolHandleImpl() }

        @JvmStatic
        fun getInstance(): IDataPoolHandleImpl = pool
    }
}
