/*
 * Sends a new auto-logout count to the server and, on success, stores it locally through
 * ScreenPwdUtils before notifying the view.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.module.setting.http.SafeApi
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.ToastUtil

class AutoLogoutPresenter : SocketLiveData<AutoLogoutContract.View>() {

    fun updateAutoLogoutCount(count: Int, code: String) {
        addSubscribe(subscribeBase(
                SafeApi.instance.updateAutoLogoutCount(count, code),
                { _, msg, _ -> view.renderFail(msg) },
                {
                    // The local count is saved only after the server accepts it.
                    ScreenPwdUtils.setAutoLogoutCount(count)
                    mView.renderSuss()
                    // The "enabled" toast appears only for positive counts, so saving zero shows
                    // no toast.
                    if (count > 0) ToastUtil.showShort("功能已开启")
                }
        ))
    }

}
