package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend

class PhoneSearchCallback(
    private val callBack: IMDataCallBack<IMBeanFriend>,
) : (IMBeanFriend?, String) -> Unit {
    override fun invoke(data: IMBeanFriend?, msg: String) {
        // A null result (no user found) reaches onError with the reply's message.
        if (data != null) {
            callBack.onSuccess(data)
        } else {
            callBack.onError(IMErrorCode.NET_ERROR_DATA_ERROR.code, msg)
        }
    }
}
