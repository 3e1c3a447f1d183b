/*
 * Declares the view callbacks for the banned-account detail screen: the ban-reason result, a
 * failure message, a user's appeal status and a completion signal.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.setting.bean.BeanAccountBannedReason
import com.jallalia.module.setting.bean.BeanAppeal

interface AccountBannedDetailContract {
    interface View : BaseView {
        fun renderSuss(msg: BeanResponse<BeanAccountBannedReason>)

        fun renderFail(msg: String)

        /**
         * The body is empty by default, so views may ignore it; the presenter passes null data
         * when no appeal exists.
         */
        fun rendAppeal(userId: Long, data: BeanAppeal?) {

        }

        fun renderComSuss()
    }

}
