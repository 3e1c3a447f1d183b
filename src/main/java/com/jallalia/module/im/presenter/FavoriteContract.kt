/*
 * Declares the callbacks a favourites screen receives: the loaded list or a load error, and a
 * removal's position or failure message.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.lib.framework.presenter.view.BaseView

class FavoriteContract {

    interface View : BaseView {
        fun renderFavoriteList(msg: List<BeanFavorite>)
        fun renderFavoriteFail(msg: String)
        fun renderRemFavSuss(postion: Int)
        fun renderRemFavFail(msg: String)
    }
}
