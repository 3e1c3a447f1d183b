/*
 * Declares the appeal screen's view callbacks: a failure message, a submission success and the end
 * of the image uploads.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface AppealContract {
    interface View : BaseView {
        fun renderFail(msg: String)
        fun renderComSuss()
        fun renderUploadSuss()
    }
}
