/*
 * Forwards a failed query's code and message to the callback's onFail, dropping the extra argument
 * and passing null instead.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxRedInfo


class SxCoinsRedQueryFailHandler(
    private val back: SocketDataBack<BeanSxRedInfo>
) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.invoke(code, errMsg, null)
    }
}
