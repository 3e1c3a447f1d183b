/*
 * Renders each real album card: it styles the rounded, shadowed frame, sets the top margin by
 * position, fills name, item count and cover, and forwards taps with the AlbumBean. It pairs with
 * CreateAlbumDelegate through isForViewType, splitting items on whether the album id is 0.
 */
package com.jallalia.encryptalbum.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.utlis.DensityUtil
import com.qmuiteam.qmui.layout.QMUIFrameLayout

/**
 * 相册
 */
class EncryAlbumDelegate(val callback: (AlbumBean) -> Unit) :
    ItemViewDelegate<AlbumParentBean> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_encry_album
    }

    override fun convert(holder: ViewHolder, bean: AlbumParentBean, position: Int) {
        val layout = holder.getView(R.id.qmui_fl) as QMUIFrameLayout
        layout.radius = DensityUtil.dp2px(BaseApp.instance(), 16)
        layout.setShadowColor(ContextCompat.getColor(BaseApp.instance(), R.color.black))
        layout.shadowElevation = DensityUtil.dp2px(BaseApp.instance(), 5)
        layout.shadowAlpha = 0.10f
        val parent = holder.getView<ConstraintLayout>(R.id.cl_parent)
        val param = parent.layoutParams as FrameLayout.LayoutParams
        // The layout's original top margin is saved once in a tag keyed by cl_parent, before any
        // change, so a recycled view first bound at position 0 can return to that margin later.
        if (parent.getTag(R.id.cl_parent) == null) parent.setTag(R.id.cl_parent, param.topMargin)
        val marginLeft = param.leftMargin
        val marginRight = param.rightMargin
        val marginBottom = param.bottomMargin
        // Example: position 0 gets 42dp; position 3 gets the saved original margin.
        val marginTop = if (position == 0) {
            DensityUtil.dp2px(BaseApp.instance(), 42)
        } else {
            parent.getTag(R.id.cl_parent) as Int
        }
        param.setMargins(marginLeft, marginTop, marginRight, marginBottom)

        val imgView = holder.getView(R.id.iv_album) as ImageView
        val tvName = holder.getView(R.id.tv_name) as TextView
        val tvCount = holder.getView(R.id.tv_count) as TextView
        val album = bean.album

        tvName.text = album?.name ?: ""
        // A null album shows an empty name and a count of 0.
        tvCount.text = (album?.size ?: 0).toString()

        val cover = bean.cover_src
        // With an empty cover_src the default drawable is set, which also replaces any image a
        // recycled view still shows.
        if (cover.isNotEmpty()) {
            ImageLoader.with(BaseApp.instance())
                .url(cover)
                .asRounded(6)
                .zoom()
                .into(imgView)
        } else {
            imgView.setImageResource(R.drawable.album_default_src)
        }

        // The click listener is attached only when the album is non-null; the callback receives
        // that AlbumBean.
        album?.let { b ->
            holder.setOnClickListener(R.id.cl_parent) { callback(b) }
        }
    }

    override fun isForViewType(bean: AlbumParentBean?, position: Int): Boolean {
        // True also for a null bean or album, since null != 0L, so every item CreateAlbumDelegate
        // does not claim lands here.
        return bean?.album?.id != 0L
    }
}
