/*
 * Gives album screens empty default bodies for the AlbumContract.View render callbacks, so each
 * subclass overrides only the results it uses. The presenter type passes through to
 * BaseMVPActivity. AlbumControlActivity, for example, overrides only the update, delete and
 * failure callbacks.
 */
package com.jallalia.encryptalbum.ui.album

import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.presenter.AlbumContract
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.framework.presenter.XPresenter

abstract class BaseAlbumActivity<P : XPresenter<*>> : BaseMVPActivity<P>(), AlbumContract.View {
    override fun renderDetail(album: AlbumListBean<AlbumDetailBean>) {}
    override fun renderAlbum(album: AlbumListBean<AlbumParentBean>) {}
    override fun renderCreate(album: AlbumBean) {}
    override fun renderUpdate(album: AlbumBean) {}
    override fun renderDelete() {}
    override fun renderItemMove(moveFromId: Long) {}
    override fun renderItemDelete(count: Int) {}
    override fun renderFail(msg: String, code: Int) {}
}
