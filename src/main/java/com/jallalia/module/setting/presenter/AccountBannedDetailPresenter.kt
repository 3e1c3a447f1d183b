/*
 * Fetches a user's ban reason and appeal status from SafeApi and forwards the results to the
 * attached view; each request is registered through addSubscribe.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.module.setting.http.SafeApi

class AccountBannedDetailPresenter : XPresenter<AccountBannedDetailContract.View>() {

    fun queryBannedStatus(userId: Long) {
        addSubscribe(subscribeBase(
                SafeApi.instance.getBannedReason(userId.toString()),
                { _, msg, _ -> mView.renderFail(msg) },
                {
                    // The whole response wrapper is passed on, not just its data.
                    view?.renderSuss(it)
                }
        ))
    }

    fun getBanned(userId: Long) {
        // Error codes other than 2333 produce no view callback at all; only 2333 renders a null
        // appeal.
        addSubscribe(subscribeRes(
                SafeApi.instance.getAppealStatus(userId), { code, _, _ ->
            // 2333: no appeal exists yet for this user
            if (code == 2333) view?.rendAppeal(userId, null)
        }, {
            view?.rendAppeal(userId, it)
        }))
    }
}
