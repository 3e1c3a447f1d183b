/*
 * Defines the callbacks an album screen implements to receive AlbumPresenter results: created or
 * renamed albums, paged lists, deletions, moves and failures. The code in renderFail defaults to
 * 0. The last two callbacks have empty bodies, so a screen overrides them only when it needs them.
 */
package com.jallalia.encryptalbum.presenter

import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumCate
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.lib.framework.presenter.view.BaseView

interface AlbumContract {
    interface View : BaseView {
        fun renderCreate(album: AlbumBean)
        fun renderUpdate(album: AlbumBean)
        fun renderAlbum(album: AlbumListBean<AlbumParentBean>)
        fun renderDetail(album: AlbumListBean<AlbumDetailBean>)
        fun renderDelete()
        fun renderFail(msg: String, code: Int = 0)
        fun renderItemMove(id: Long)
        fun renderItemDelete(count: Int)
        fun renderTaAlbum(album: List<AlbumDetailBean>) {}
        fun renderAlbumInfo(albumCate: AlbumCate) {}
    }
}
