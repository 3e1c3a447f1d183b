/*
 * Renders a video from a forwarded bundle as a card with a rounded, center-cropped snapshot, a
 * fixed video label and a duration line. The msg JSON is parsed into a MsgVideo. A tap opens
 * VideoActivity with its path, snapshot and duration, plus the adapter's messageId.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.ui.chat.VideoActivity
import com.jallalia.utlis.Utils

class MergeVideoMessage(msgMergeChild: MsgMergeChild) :
    AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {
        val view = LayoutInflater.from(parentView.context).inflate(R.layout.item_merge_video_msg, null)
        val iv_icon = view.findViewById<ImageView>(R.id.iv_icon)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_duration = view.findViewById<TextView>(R.id.tv_duration)
        val msg = msgMergeChild.msg
        var video: MsgVideo? = null
        // An empty or unparsable msg leaves video null, so the card keeps the layout's defaults
        // and is not clickable.
        if (!TextUtils.isEmpty(msg)) {
            try {
                video = JsonUtils.getDefaultGson().fromJson(msg, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (video != null) {
            ImageLoader.with(parentView.context).url(video.snapshot).asRounded(1).scaleType(ImageView.ScaleType.CENTER_CROP)
                .into(iv_icon)
            tv_title.text = Utils.getContext().getString(R.string.im_video)
            // duration is divided by 1000 before it is placed into the im_how_second format
            // string.
            tv_duration.text = Utils.getContext().getString(R.string.im_how_second, (video.duration / 1000).toString())
            view.setOnClickListener {
                // Here duration is passed undivided, unlike the label, and the fifth argument is
                // null.
                VideoActivity.go(
                    parentView.context,
                    video.videoPath,
                    video.snapshot,
                    video.duration,
                    null,
                    adapter.messageId
                )
            }
        }
        return view
    }
}
