package com.jallalia.lib.im

import org.junit.Assert.assertEquals
import org.junit.Test

/** The failure of a group status request, handed to the caller's callback. */
class GetAndUpGroupStatusOnErrorTest {

    /** A failure with no earlier value reaches the caller as an error with its code and message. */
    @Test
    fun failureWithoutEarlierValueReachesTheCallerAsAnError() {
        var error: Pair<Int, String>? = null
        GetAndUpGroupStatusOnError(null, object : IMDataCallBack<Int> {
            override fun onError(errCode: Int, errMsg: String) {
                error = errCode to errMsg
            }
        }, 3, IMGroupManager.getInstance(), 1L).invoke(500, "network down", null)
        assertEquals(500 to "network down", error)
    }
}
