/*
 * Grid adapter for wallet entries: each cell shows the item title, then loads its icon in one of
 * two ways chosen by advertType. For type 7 the icon is a URL, loaded as an animated GIF when its
 * extension is gif, and the new badge follows isShowNew. Any other type treats the icon as a
 * drawable resource id held as text and always hides the badge.
 */
package com.jallalia.lib.red.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanWalletItem

import pl.droidsonroids.gif.GifImageView

class WalletViewAdapter(val context: Context, datas: List<BeanWalletItem>) : CommonAdapter<BeanWalletItem>(context, R.layout.wallet_grid_view_item, datas) {
    override fun convert(holder: ViewHolder, t: BeanWalletItem, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv).text = t.title
        if(t.advertType==7){
            // Visibility is set both ways because cells are reused and may still show a badge from
            // an earlier item.
            if (t.isShowNew) {
                holder.itemView.findViewById<ImageView>(R.id.iv_new).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_new).visibility = View.GONE
            }
            if (FileUtils.getFileExtension(t.icon) == "gif") {
                ImageLoader.with(context).url(t.icon).asGif(true).into(holder.itemView.findViewById<GifImageView>(R.id.icon))
            } else {
                ImageLoader.with(context).url(t.icon).into(holder.itemView.findViewById<GifImageView>(R.id.icon))
            }
        }else{
            // The icon must be non-null and numeric here, or the call throws.
            ImageLoader.with(context).drawable(t.icon!!.toInt()).into(holder.itemView.findViewById<GifImageView>(R.id.icon))
            holder.itemView.findViewById<ImageView>(R.id.iv_new).gone()
        }

    }
}
