/*
 * Forwards a coin red packet query failure to back.onFail with the code and message intact,
 * replacing a non-JsonElement payload with null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxRedInfo

class MoCoinsRedQueryFailHandler(
    val back: SocketDataBack<BeanSxRedInfo>
) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, message: String, data: Any?) {
        back?.onFail?.invoke(code, message, if (data is JsonElement) data else null)
    }

}
