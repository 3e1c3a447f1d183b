/*
 * Binds each album item to a grid cell and picks a loader from the item type and its URL. Image
 * items load their own URL. Any other type loads a snapshot URL parsed from the item's JSON meta.
 * Non-GIF images and snapshots go through ImageLoader with 4-unit rounded corners, while GIF URLs
 * go straight to Glide with center crop and a gray placeholder. The play icon is hidden only for
 * image items.
 */
package com.jallalia.module.im.ui.contact

import android.app.Activity
import android.text.TextUtils
import com.bumptech.glide.request.RequestOptions
import com.jallalia.lib.api.circle.MomentType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.bean.BeanAlbumItem
import com.jallalia.lib.im.bean.BeanVideoMeta
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import android.widget.ImageView

class AlbumAdapter(
    list: MutableList<BeanAlbumItem>,
    activity: Activity,
    layoutId: Int
) : CommonAdapter<BeanAlbumItem>(activity, layoutId, list) {
    override fun convert(holder: ViewHolder?, t: BeanAlbumItem, position: Int) {
        val imageView = holder?.getView<ImageView>(R.id.iv_album)
        val ivPlay = holder?.getView<ImageView>(R.id.iv_play)
        if (imageView != null) {
            if (t.type == MomentType.IMAGE.type) {
                // The check matches ".gif" anywhere in the URL, not only as its ending, so such
                // URLs take the Glide branch.
                if (!t.url.contains(".gif")) {
                    ImageLoader.with(mContext)
                        .url(t.url)
                        .asRounded(4)
                        .zoom()
                        .into(imageView)
                } else {
                    GlideApp.with(imageView)
                        .applyDefaultRequestOptions(
                            RequestOptions()
                                .centerCrop()
                        )
                        .load(t.url)
                        .placeholder(R.drawable.rect_gray_f7f7f8)
                        .into(imageView)
                }
            } else {
                // Empty or unparsable meta yields a null snapshot URL; a parse error is printed
                // and swallowed, so one bad item does not stop the bind.
                val beanVideoMeta = if (TextUtils.isEmpty(t.meta)) null else try {
                    JsonUtils.getDefaultGson().fromJson(t.meta, BeanVideoMeta::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                ImageLoader.with(mContext)
                    .url(beanVideoMeta?.snapshotUrl)
                    .asRounded(4)
                    .zoom()
                    .into(imageView)
            }
        }
        // Each type other than IMAGE is treated as video here, so it shows the play icon.
        if (ivPlay != null) {
            if (t.type == MomentType.IMAGE.type) {
                ivPlay.gone()
            } else {
                ivPlay.visible()
            }
        }
    }
}
