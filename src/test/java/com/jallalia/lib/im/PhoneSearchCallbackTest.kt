package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanFriend
import org.junit.Assert.assertEquals
import org.junit.Test

/** The answer of a search for a user by phone number, handed to the caller's callback. */
class PhoneSearchCallbackTest {

    /** A search that finds no one reaches the caller as an error with the reply's message. */
    @Test
    fun noUserFoundReachesTheCallerWithItsMessage() {
        var error: String? = null
        PhoneSearchCallback(object : IMDataCallBack<IMBeanFriend> {
            override fun onError(errCode: Int, errMsg: String) {
                error = errMsg
            }
        }).invoke(null, "no such user")
        assertEquals("no such user", error)
    }
}
