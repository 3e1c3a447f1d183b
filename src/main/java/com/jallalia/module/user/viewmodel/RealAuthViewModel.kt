/*
 * Sends a name and ID card number, with the current user id, to AuthFaceApi and posts the outcome
 * to viewState as RealAuthSuss or RealAuthFail. postValue is used, so the callbacks need not run
 * on the main thread.
 */
package com.jallalia.module.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jallalia.lib.auth.BeanAuthFaceInfo
import com.jallalia.lib.auth.http.AuthFaceApi
import com.jallalia.lib.base.MBaseViewModel
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.utlis.UserInfoUtils

class RealAuthViewModel : MBaseViewModel() {
    val viewState: MutableLiveData<RealAuthState> = MutableLiveData()

    fun subRealAuthInfo(name: String, cardId: String) {
        // If there is no user id, an empty string is used and the request is still sent.
        val userId = UserInfoUtils.getInstance().userId?.toString() ?: ""
        // The API takes userId, cardId and then name, which differs from this method's parameter
        // order; the failure code and json are dropped.
        subscribeRes(AuthFaceApi.getAuthFaceInfo(userId,cardId,name),
            { code, errMsg, json -> viewState.postValue(RealAuthState.RealAuthFail(errMsg)) },
            { data: BeanAuthFaceInfo -> viewState.postValue(RealAuthState.RealAuthSuss(data)) })
    }

}
