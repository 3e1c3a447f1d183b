/*
 * Renders a sticker from a forwarded bundle as a bare GifImageView. The msg JSON is parsed into a
 * MsgSticker, and its width and height go through StickerMessage.calculateRect to get the
 * on-screen size. That same size is used for both the layout params and the sticker load.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.model.StickerMessage
import pl.droidsonroids.gif.GifImageView

class MergeStickerMessage(msgMergeChild: MsgMergeChild) :
    AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {
        val sticker: MsgSticker?
        val stickerString = msgMergeChild.msg
        var msgSticker: MsgSticker? = null
        if (!TextUtils.isEmpty(stickerString)) {
            try {
                msgSticker = JsonUtils.getDefaultGson().fromJson(stickerString, MsgSticker::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        sticker = msgSticker
        val ivGif = GifImageView(parentView.context)
        // When msg is empty or fails to parse, the GifImageView is returned with no layout params
        // and no image.
        if (sticker != null) {
            val rect = StickerMessage.calculateRect(parentView.context, sticker.w, sticker.h)
            ivGif.layoutParams = FrameLayout.LayoutParams(rect[0], rect[1])
            StickerMessage.loadSticker(ivGif, rect[0], rect[1], sticker)
        }
        return ivGif
    }
}
