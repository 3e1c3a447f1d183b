/*
 * Declares the callbacks a merged-message screen receives: a title string plus the built message
 * list on success, or a bare failure.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.im.model.mergemsg.AbsractMergeMessage

interface MergeMsgContract {
    interface View : BaseView {
        fun renderRequestMergeMessageSuccess(
            date: String,
            msg: List<AbsractMergeMessage>
        )

        fun renderRequestMergeMessageFail()
    }
}
