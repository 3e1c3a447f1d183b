/*
 * Declares optional password-screen callbacks, each with an empty default body, so a view
 * overrides only the results it handles; mistakeCount defaults to -1.
 */
package com.jallalia.encryptalbum.presenter

import com.jallalia.encryptalbum.bean.BeanAlbumInfoDetail
import com.jallalia.lib.framework.presenter.view.BaseView

interface AlbumPwdContract {

    interface View : BaseView {
        fun verifyPwdResult(success: Boolean,mistakeCount:Int=-1) {}
        fun savePwd(success: Boolean) {}
        fun onAlbumInfoResult(info: BeanAlbumInfoDetail) {}
        fun closeAlbumPwd(success: Boolean) {}
    }
}
