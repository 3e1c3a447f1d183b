/*
 * Fetches appeal status, safety classes, their child content and the auto-logout tip, and forwards
 * each result to the SafeContract view. Each request is registered through addSubscribe.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.module.setting.http.SafeApi
import com.jallalia.module.setting.http.SettingSocketApi

class SafePresenter : SocketLiveData<SafeContract.View>() {
    /**
     * On success, rendAppeal receives the returned data. Failure code 2333 also calls rendAppeal,
     * with null data. Any other failure code produces no view callback at all.
     */
    fun getBanned(userId: Long) {
        addSubscribe(
            SafeApi.getInstance().getAppealStatus(userId).subscribeRes(
                onFailure = { t1, t2, t3 ->
                    if (t1 == 2333) {
                        getView()?.rendAppeal(userId,null)
                    }
                },
                onSuccess = {
                    getView()?.rendAppeal(userId,it)
                }
            )
        )

    }

    /**
     * The class list t1 is passed to the view as-is and may be null.
     */
    fun getSafeClass() {
        addSubscribe(
            SettingSocketApi.safeClass().setOnSuss { t1, t2 ->
                getView()?.renderSafeClassSuss(t1)
            }.setOnFail { t1, t2, t3 ->
                getView()?.renderSafeClassFail()
            }
        )
    }

    /**
     * id selects which class's child content is requested. Failure reports no message to the view.
     */
    fun getSafeClassContent(id: Long) {
        addSubscribe(
            SettingSocketApi.safeClassContent(id).setOnSuss { t1, t2 ->
                getView()?.renderSafeClassChildSuss(t1)
            }.setOnFail { t1, t2, t3 ->
                getView()?.renderSafeClassChildFail()
            }
        )
    }

    /**
     * A success with a null payload is handled like a failure: goAutoLogoutFailed receives message
     * t2. Only a non-null payload yields goAutoLogout with its autoLogoutTip.
     */
    fun getAutoLogoutTip() {
        addSubscribe(SettingSocketApi.safeConfig().setOnSuss { t1, t2 ->
            if (t1 == null){
                getView().goAutoLogoutFailed(t2)
            }else
                getView().goAutoLogout(t1.autoLogoutTip)
        }.setOnFail { t1, t2, t3 ->
            getView().goAutoLogoutFailed(t2)
        })
    }
}
