package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend

class PhoneSearchCallback(
    private val callBack: IMDataCallBack<IMBeanFriend>,
) : (IMBeanFriend?, String) -> Unit {
    override fun invoke(data: IMBeanFriend?, msg: String) {
        // A null result calls neither onSuccess nor onError.
        if (data != null) {
            callBack.onSuccess(data)
        }
    }
}
