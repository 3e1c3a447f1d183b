/*
 * Passes a create failure's code and message on to onFail, replacing the extra argument with null.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSX


class SxCreateCoinsRedFailHandler(
    private val back: SocketDataBack<BeanSX>
) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.invoke(code, errMsg, null)
    }
}
