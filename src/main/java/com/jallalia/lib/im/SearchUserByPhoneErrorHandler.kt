package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanFriend

/**
 * Usable wherever a three-argument error lambda is expected, since it implements Function3.
 */
internal class SearchUserByPhoneErrorHandler(
    private val callBack: IMDataCallBack<IMBeanFriend>
) : Function3<Int, String, JsonElement?, Unit> {

    override fun invoke(code: Int, message: String, element: JsonElement?) {
        // Only the code and message reach the callback; any JSON element is dropped.
        callBack.onError(code, message)
    }

}
