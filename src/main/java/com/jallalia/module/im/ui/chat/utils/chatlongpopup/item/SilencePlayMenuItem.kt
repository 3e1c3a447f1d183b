/*
 * Offers a long-press entry for video messages that opens ChatImageAndVideoActivity in silent
 * playback, zooming out from the pressed view. A click does nothing while RtcStarer reports an
 * active call, when the message has no video, or when no view was given. isCompleteTextMatch
 * accepts only messages whose content type is Video.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup.item

import android.content.Context
import android.view.View

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.rtcui.RtcStarer

class SilencePlayMenuItem(
    val context: Context,
    baseMessage: BaseMessage,
    val view: View? = null
) : ChatMenuItem(
    baseMessage,
    StringUtils.getString(R.string.im_longpress_silence_play),
    R.drawable.longpress_icon_silence_play
) {

    override fun dispatchClick() {
        if (RtcStarer.checkIsInRtc()) return
        // The cast throws if mBaseMessage is not a VideoMessage. It matches the Video content type
        // that isCompleteTextMatch requires.
        val videoMessage = mBaseMessage as VideoMessage
        // msg may be null. Most of its fields fall back to 0, but dbId is force-unwrapped, so a
        // null msg throws there. The fourth-from-last positional flag is true unless the
        // conversation is customer service.
        videoMessage.message.let { msg ->
            videoMessage.video?.let { video ->
                view?.let { view ->
                    //放大转场
                    ChatImageAndVideoActivity.startActivity(
                        context,
                        msg?.chatId,
                        msg?.type,
                        msg?.dbId!!,
                        video.snapshot,
                        video.videoPath,
                        video.duration,
                        view,
                        (msg?.type ?: null) != IMConversationType.CustomerSev,
                        false,
                        msg?.serverId ?: 0,
                        msg?.destroy ?: 0,
                        msg?.lookTime ?: 0,
                        msgType = IMElemType.Video,
                        isSilence = true
                    )
                }
            }
        }
    }

    /**
     * 完全匹配的item类型
     */
    override fun isCompleteTextMatch(): Boolean {
        return mBaseMessage.contentType == IMElemType.Video
    }

    /**
     * 部分匹配的item类型
     */
    override fun isPartTextMatch(): Boolean {
        return false
    }
}
