/*
 * Declares the callbacks a complaint screen gets for a failure, a submitted complaint and finished
 * image uploads.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface ComplaintContract {

    interface View : BaseView {

        fun renderFail(msg: String)

        fun renderComSuss()

        fun renderUploadSuss()

    }

}
