/*
 * Declares the avatar-upload callbacks: the uploaded image's URL on success, otherwise an error
 * message.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface ContactRemarkContract {

    interface View : BaseView {
        fun renderUploadAvatarSuccess(url: String)
        fun renderUploadAvatarFail(msg: String)
    }

}
