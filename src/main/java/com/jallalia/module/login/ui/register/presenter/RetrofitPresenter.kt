/*
 * Submits a registration request. On failure it passes the message to the view. On success it
 * saves the returned token, starts a user-info load, then tells the view registration succeeded.
 */
package com.jallalia.module.login.ui.register.presenter

import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.login.http.LoginApi
import com.jallalia.module.login.presenter.UserInfoContract
import com.jallalia.module.login.presenter.UserInfoPresenter

class RetrofitPresenter : XPresenter<RetrofitContract.View>(), RetrofitContract.Presenter, UserInfoContract.View {
    override fun subRegisterInfo(phone: String, code:  String) {
        // Inside the failure lambda, code is the response code and shadows the verification-code
        // parameter.
        addSubscribe(LoginApi.getInstance().register(phone, code).subscribeRes({ code, msg, errObj ->
            mView?.renderRegisterFail(msg)
        }, {
            UserInfoUtils.getInstance().saveTokenId(it)
            loadUserInfo()
            mView?.renderRegisterSuss()
        }))
    }

    /**
     * A separate UserInfoPresenter is given this presenter's subscription container, so its
     * request is tracked with this presenter's own subscriptions.
     */
    private fun loadUserInfo() {
        UserInfoPresenter().apply {
            mCompositeSubscription = this@RetrofitPresenter.mCompositeSubscription
            loadUserInfo()
        }
    }

    /**
     * Left empty, so the loaded user info is not used by this presenter.
     */
    override fun renderUserInfo(msg: BeanUserInfo) {
    }

}
