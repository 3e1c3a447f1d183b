/*
 * Accepts an integer result or an error and ignores both.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.lib.im.IMDataCallBack

class IntDataCallback : IMDataCallBack<Int> {
    override fun onSuccess(obj: Int) {

    }

    override fun onError(errCode: Int, errMsg: String) {

    }
}
