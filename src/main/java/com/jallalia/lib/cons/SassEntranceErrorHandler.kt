package com.jallalia.lib.cons

import com.tencent.mars.xlog.Mloger

/**
 * Logs the SaaS entrance error code and message, ignoring the third argument.
 */
object SassEntranceErrorHandler : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, msg: String, any: Any?) {
        Mloger.e("getSassEntrance error code:${code} msg:${msg}")
    }

}
