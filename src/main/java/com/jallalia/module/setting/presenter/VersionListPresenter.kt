/*
 * Requests one page of version entries and passes either the list or the error message to the
 * VersionListContract view.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.http.SassHttpApi

class VersionListPresenter() : XPresenter<VersionListContract.View>() {
    fun getVersionList(page:Int) {
        // The page size is fixed at 30, so the caller chooses only the page number.
        SassHttpApi.getInstance().versionList(page, 30).subscribeRes(
                onSuccess = {
                    getView()?.renderVersionList(it)
                },
                onFailure = { errCode, errMsg, errObj ->
                    getView()?.renderVersionFail(errMsg)
                }
        )
    }
}
