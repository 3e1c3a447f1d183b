/*
 * View callbacks for accepting a group invite. renderJoinGroupLimit has an empty default, so
 * implementers may leave it out.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface GroupInviteDetailContract {
    interface View : BaseView {
        fun renderJoinGroupSuccess()
        fun renderJoinGroupLimit(msg: String) {}
        fun renderJoinGroupFailed()
    }

}
