/*
 * Draws the first tile of the custom-emoji grid. Any EmojiBean whose url is null or empty gets the
 * add icon. Tapping that tile opens EmojiEditerActivity with extraId 0L.
 */
package com.jallalia.lib.sticket.ui

import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class EmojiAddDelegate : ItemViewDelegate<EmojiBean> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_sticker;
    }

    override fun isForViewType(item: EmojiBean, position: Int): Boolean {
        // This is the opposite of EmojiCustomerDelegate's non-empty-url test, so the blank head
        // entry always lands here.
        return item.url.isNullOrEmpty()
    }

    override fun convert(holder: ViewHolder, t: EmojiBean, position: Int) {
        val iv_emoji = holder.getView<ImageView>(R.id.iv_sticker)
        // CENTER shows the add icon at its own size instead of cropping it like the image cells.
        iv_emoji.scaleType = ImageView.ScaleType.CENTER
        iv_emoji.imageResource = R.drawable.expression_icon_add_2137
        iv_emoji.setOnClickListener {
            iv_emoji.context.startActivity<EmojiEditerActivity>("extraId" to 0L )
        }
    }
}
