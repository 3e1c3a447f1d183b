/*
 * Forwards an error code and message to the name callback, discarding the JSON element argument.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanName

internal class JoinNameError(
    private val callBack: IMDataCallBack<IMBeanName>,
) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(p1: Int, p2: String, p3: JsonElement?) {
        callBack.onError(p1, p2)
    }
}
