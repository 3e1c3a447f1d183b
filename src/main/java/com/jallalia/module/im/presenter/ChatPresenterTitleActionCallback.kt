/*
 * Callback for an online-friend list request that discards both the list and any error.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.OnlineFriend
import com.jallalia.lib.im.IMDataCallBack

internal class ChatPresenterTitleActionCallback : IMDataCallBack<List<OnlineFriend>> {

    override fun onSuccess(t: List<OnlineFriend>) = Unit

    override fun onError(errCode: Int, errMsg: String) {
    }
}
