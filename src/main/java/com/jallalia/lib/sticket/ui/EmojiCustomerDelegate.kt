/*
 * Shows one saved custom emoji, loaded from its url with Glide. A tap is passed to the fragment's
 * callback, but taps that come too soon after the last accepted one are refused with a toast.
 */
package com.jallalia.lib.sticket.ui

import android.os.SystemClock
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.utlis.ToastUtil

class EmojiCustomerDelegate(private val emojiFragment: EmojiFragment) : ItemViewDelegate<EmojiBean> {

    /**
     * Time of the last accepted tap, shared by every cell this delegate binds.
     */
    private var last: Long = 0

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_sticker;
    }

    override fun isForViewType(item: EmojiBean, position: Int): Boolean {
        return item.url.isNotEmpty()
    }

    override fun convert(holder: ViewHolder, t: EmojiBean, position: Int) {
        val iv_emoji = holder.getView<ImageView>(R.id.iv_sticker)
        iv_emoji.scaleType = ImageView.ScaleType.CENTER_CROP
        // The same default image is shown while loading and when the load fails.
        GlideApp.with(emojiFragment.mActivity).load(t.url).placeholder(R.drawable.gif_img_defaultimg).error(R.drawable.gif_img_defaultimg).into(iv_emoji)
        iv_emoji.setOnClickListener {
            // Example: taps at 1000 and 1500 ms differ by 500, which is not over 800, so the
            // second tap only shows a toast. last stays 1000, so a tap at 1900 (900 later) passes.
            if (SystemClock.elapsedRealtime() - last > 800) {
                emojiFragment.mEmojiCallBack?.customer(t)
                last = SystemClock.elapsedRealtime()
            } else {
                ToastUtil.showShort(emojiFragment.getString(R.string.sticker_click_fast))
            }
        }
    }
}
