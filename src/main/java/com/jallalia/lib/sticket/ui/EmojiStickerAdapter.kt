/*
 * Grid adapter for paged stickers. Each cell loads the sticker's gif thumbnail with Glide,
 * center-cropped with 5 dp rounded corners. A tap sends the sticker to the fragment's callback
 * unless it comes within 800 ms of the last accepted tap.
 */
package com.jallalia.lib.sticket.ui

import android.app.Activity
import android.os.SystemClock
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.ShimoSticker
import com.jallalia.lib.utlis.ToastUtil

class EmojiStickerAdapter(private val emojiFragment: EmojiFragment, context: Activity, layoutId: Int, data: MutableList<ShimoSticker>) : CommonAdapter<ShimoSticker>(context, layoutId, data) {

    /**
     * Last accepted tap time, shared by every cell. A refused tap shows a toast and leaves it
     * unchanged. Example: after a tap at 1000 ms, a tap at 1500 is refused and one at 1900 passes.
     */
    private var last: Long = 0

    override fun convert(holder: ViewHolder, t: ShimoSticker, position: Int) {
        val iv_emoji = holder.getView<ImageView>(R.id.iv_sticker)
        // Default request options are applied per view, so every thumbnail gets the same crop and
        // corners.
        GlideApp.with(iv_emoji).applyDefaultRequestOptions(RequestOptions().centerCrop().transform(RoundedCorners(SizeUtils.dp2px(5f)))).load(t.thumb.gif).placeholder(R.drawable.gif_img_defaultimg).into(iv_emoji)
        iv_emoji.setOnClickListener {
            if (SystemClock.elapsedRealtime() - last > 800) {
                emojiFragment.mEmojiCallBack?.sticker(t)
                last = SystemClock.elapsedRealtime()
            } else {
                ToastUtil.showShort(emojiFragment.getString(R.string.sticker_click_fast))
            }
        }
    }
}
