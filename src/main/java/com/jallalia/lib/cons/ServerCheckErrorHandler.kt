package com.jallalia.lib.cons

import com.tencent.mars.xlog.Mloger

/**
 * Failure of the company-server check that fetchProServerInfo starts: the fetch is over, so
 * isGetServiceAddr is cleared (the next isGetDefaultAddr fetches again) and the listener gets false.
 * The addresses restored from the cache before the fetch stay in use.
 */
class ServerCheckErrorHandler(private val listener: (Boolean) -> Unit) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, msg: String, data: Any?) {
        Mloger.e("checkServerId error code:${code} msg:${msg}")
        HttpCons.isGetServiceAddr = false
        listener(false)
    }
}
