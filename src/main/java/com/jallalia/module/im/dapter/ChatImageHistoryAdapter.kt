/*
 * Shows chat images and videos as a grouped grid. Each ImgGroupEntity becomes a header row showing
 * its header text, followed by one cell per message, with no footers. Binding a cell decodes the
 * message body according to its content type and passes the resulting URL or MsgVideo to
 * setImageView or setVideoView. Those methods load the thumbnail and, when the message is blurry,
 * a blurred copy, and make a tap open ChatImageAndVideoActivity. In pick mode, switched by
 * setPickModel, each cell shows a checkbox and selected messages collect in picks, up to nine,
 * with the count reported through mChangeListener.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.ImgGroupEntity
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils

/**
 * 聊天图片和视频展示
 */
class ChatImageHistoryAdapter(val context: Context, val mGroups: List<ImgGroupEntity>) :
    GroupedRecyclerViewAdapter(context) {
    /**
     * Read only at bind time, so changing it needs the full rebind that setPickModel performs.
     */
    private var isPick = false
    /**
     * Selected messages in the order they were picked. Lookups use contains and remove, so a
     * message matches by IMBeanMessage equality. Filling it through the checkboxes stops at nine
     * entries.
     */
    val picks: MutableList<IMBeanMessage> = mutableListOf()

    /**
     * Called with picks.size after each checkbox tap and after each setPickModel; stays silent
     * while null.
     */
    var mChangeListener: ((Int) -> Unit)? = null
    override fun getGroupCount(): Int = mGroups.size

    override fun hasHeader(groupPosition: Int): Boolean = true

    override fun getHeaderLayout(viewType: Int): Int = R.layout.item_image_header

    override fun getFooterLayout(viewType: Int): Int = 0

    override fun getChildrenCount(groupPosition: Int): Int = mGroups[groupPosition].childs.size

    override fun hasFooter(groupPosition: Int): Boolean = false

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        holder.setText(R.id.tv_time, mGroups[groupPosition].header)
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val iv = holder.get<QMUIRadiusImageView2>(R.id.iv_img)
        val ivBlur = holder.get<QMUIRadiusImageView2>(R.id.iv_blur)
        val tvDuration = holder.get<TextView>(R.id.tv_duration)
        val cbPick = holder.get<ImageView>(R.id.cb_pick)
        // Only setVideoView shows the duration label, so a reused cell that held a video would
        // otherwise keep its label.
        tvDuration.gone()
        // Images and the tap action are cleared too, so rows that draw nothing show nothing.
        iv.setImageDrawable(null)
        ivBlur.setImageDrawable(null)
        iv.setOnClickListener(null)
        val mb: IMBeanMessage = mGroups[groupPosition].childs[childPosition]
        // The blur layer is only filled by the two setters when isBlurry is set, so its visibility
        // follows that same flag.
        ivBlur.visibility = if (mb.isBlurry) View.VISIBLE else View.GONE
        when (mb.contentType) {
            IMElemType.Image -> {
                // For Image the body is the URL itself.
                val url = mb.msg
                setImageView(url, mb, ivBlur, iv)
            }
            IMElemType.ImageNew -> {
                // For ImageNew the body is turned into a URL by MessageImageManager.
                val url = MessageImageManager.getMsgImageUrl(mb.msg)
                setImageView(url, mb, ivBlur, iv)
            }
            IMElemType.Video -> {
                // An empty or unparsable body gives null, yet setVideoView still shows an empty
                // duration label and loads an empty snapshot URL, and a tap then does nothing.
                val video = if (!TextUtils.isEmpty(mb.msg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson<MsgVideo>(mb.msg, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                setVideoView(video, tvDuration, mb, ivBlur, iv)
            }
            IMElemType.Share -> {
                // Only the mi field of a share is used, and a failed parse passes a null URL.
                val share = if (!TextUtils.isEmpty(mb.msg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(mb.msg, MsgShare::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                var url: String? = null
                if (share != null) {
                    url = share.mi
                }
                setImageView(url, mb, ivBlur, iv)
            }
            IMElemType.ReplyNew, IMElemType.FromGroupReply -> {
                // Replies render only when their sendType is Video or ImageNew. Any other type, or
                // a failed parse, leaves the cell cleared with no tap action.
                val replyNew = if (!TextUtils.isEmpty(mb.msg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(mb.msg, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                if (replyNew != null && replyNew.sendType == IMElemType.Video) {
                    val video = if (!TextUtils.isEmpty(replyNew.sendContent)) {
                        try {
                            JsonUtils.getDefaultGson().fromJson<MsgVideo>(replyNew.sendContent, MsgVideo::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        null
                    }
                    setVideoView(video, tvDuration, mb, ivBlur, iv)
                } else if (replyNew != null && replyNew.sendType == IMElemType.ImageNew) {
                    val url = MessageImageManager.getMsgImageUrl(replyNew.sendContent)
                    setImageView(url, mb, ivBlur, iv)
                }
            }
            else -> {
            }
        }
        if (isPick) {
            cbPick.visible()
            // The icon is set from the current picks on every bind, so recycled cells match the
            // selection.
            cbPick.setImageResource(if (picks.contains(mb)) R.drawable.btn_select else R.drawable.btn_unchecked)
            cbPick.setOnClickListener {
                // A tap on a picked message removes it. Otherwise the message is added unless nine
                // are already picked. Example: with 9 picks, a tenth tap shows the toast, leaves
                // the box unchecked and keeps the size at 9.
                val res = if (picks.contains(mb)) {
                    picks.remove(mb)
                    R.drawable.btn_unchecked
                } else {
                    if (picks.size >= 9) {
                        Toast.makeText(cbPick.context, cbPick.context.getString(R.string.im_img_or_video_max_limit_hint), Toast.LENGTH_SHORT).show()
                        R.drawable.btn_unchecked
                    } else {
                        picks.add(mb)
                        R.drawable.btn_select
                    }
                }
                cbPick.setImageResource(res)
                // Runs even when the cap refused the add, reporting the unchanged count.
                mChangeListener?.invoke(picks.size)
            }
        } else {
            cbPick.gone()
        }
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_image_history
    }

    private fun setVideoView(video: MsgVideo?, tv: TextView, mb: IMBeanMessage, ivBlur: QMUIRadiusImageView2, iv: QMUIRadiusImageView2) {
        tv.visible()
        // The duration is in milliseconds and formatted with LOCALE_FORMAT_HM. A zero or missing
        // duration gives empty text.
        if (video != null && video.duration > 0) {
            tv.text = TimeUtils.millis2String(video.duration, TimeUtils.LOCALE_FORMAT_HM)
        } else {
            tv.text = ""
        }
        // The blur radius is 5 dp converted to pixels for this context.
        if (mb.isBlurry) {
            ImageLoader.with(mContext)
                .url(video?.snapshot ?: "")
                .asBlur(DensityUtil.dp2px(context, 5))
                .into(ivBlur)
        }
        ImageLoader.with(mContext)
            .url(video?.snapshot ?: "")
            .into(iv)
        iv.setOnClickListener {
            // With no parsed video the tap is ignored.
            video?.apply {
                ChatImageAndVideoActivity.startActivity(mContext, mb.chatId, mb.type, mb.dbId,
                    snapshot, videoPath, duration, iv, msgType = IMElemType.Video)
            }
        }
    }

    private fun setImageView(url: String?, mb: IMBeanMessage, ivBlur: QMUIRadiusImageView2, iv: QMUIRadiusImageView2) {
        if (mb.isBlurry) {
            ImageLoader.with(mContext)
                .url(url)
                .asBlur(DensityUtil.dp2px(context, 5))
                .into(ivBlur)
        }
        ImageLoader.with(mContext)
            .url(url)
            .zoom()
            .into(iv)
        // Opens the viewer with a null video path and a zero duration. msgType is the message's
        // own content type, so a reply passes its reply type, not ImageNew.
        iv.setOnClickListener {
            ChatImageAndVideoActivity.startActivity(mContext, mb.chatId, mb.type, mb.dbId, url, null,
                0, iv, msgType = mb.contentType)
        }
    }

    /**
     * Entering or leaving pick mode drops any selection, reports a count of 0 and rebinds every
     * row so the checkboxes appear or hide.
     */
    fun setPickModel(isPick: Boolean) {
        this.isPick = isPick
        picks.clear()
        mChangeListener?.invoke(picks.size)
        notifyDataSetChanged()
    }

    /**
     * Same effect as assigning mChangeListener directly.
     */
    fun setChangeListener(changeListener: ((Int) -> Unit)?) {
        mChangeListener = changeListener
    }
}
