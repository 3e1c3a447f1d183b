/*
 * Renders the "create album" entry in the album list: it claims any item whose album id is 0 and
 * routes a tap on cl_parent to the supplied callback, which receives no album.
 */
package com.jallalia.encryptalbum.adapter

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

/**
 * 创建相册
 */
class CreateAlbumDelegate(val callback: () -> Unit) :
    ItemViewDelegate<AlbumParentBean> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_create_album
    }

    override fun convert(
        holder: ViewHolder?,
        bean: AlbumParentBean?,
        position: Int
    ) {
        holder?.setOnClickListener(R.id.cl_parent) { callback() }
    }

    override fun isForViewType(bean: AlbumParentBean?, position: Int): Boolean {
        // A null bean or null album yields null, which is not 0L, so such items are left to
        // EncryAlbumDelegate.
        return bean?.album?.id == 0L
    }
}
