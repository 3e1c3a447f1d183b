package com.jallalia.module.im.model

import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatVoicePlay
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.widget.AudioView_V2111
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.SPUtils

/**
 * Displays a voice clip as a bar sized by its duration, and shows audioStatus through the send
 * progress bar and the playback animation. A message comes either from a stored IMBeanMessage or,
 * for a new recording, from an outgoing Voice message whose JSON body holds the path and duration.
 * Tapping toggles playback through AudioOrderPlayer, depending on whether AppAudioPlayer is
 * already playing this clip's path.
 */
@Deprecated(message = "早期,废弃掉")
class VoiceMessage : BaseVoiceMessage {

    constructor(message: IMBeanMessage) : super() {
        setMessage(message)
    }

    /**
     * Builds a local outgoing message, marked as sent by self and stamped with server time.
     */
    constructor(duration: Long, filePath: String) : super() {
        setMessage(IMBeanMessage())
        message?.msg = JsonUtils.getJsonStr(MsgVoice(filePath, duration))
        message?.contentType = IMElemType.Voice
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessageVoice(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {

        val pbSend: ProgressBar? = holder.getView(R.id.pb_send)
        val ivStatus: ImageView? = holder.getView(R.id.iv_status)
        //显示声音条
        val audioView = AudioView_V2111(context)
        // Incoming messages use the from-style bar, outgoing ones the other style.
        audioView.audioFromStyle = !message!!.isSelf
        val voice = this.voice
        // Stays 0 when voice is null, so the bar is then given zero width.
        var audioWidth = 0
        if (voice != null) {
            audioView.duration = voice.duration
            audioWidth = DensityUtil.getVoiceWidthByDuration(context, voice.duration)
        }
        bubbleView.addView(audioView)
        // Set after addView, because the parent supplies layout params there; before that they may
        // be null.
        audioView.layoutParams?.width = audioWidth

        // 1 shows sending progress, 2 starts the animation, 0 and 4 stop it; any other value
        // leaves the views as they are.
        when (audioStatus) {
            1 -> {
                pbSend?.visible()
                ivStatus?.gone()
            }
            2 -> {
                LogUtil.e("---------------------------------------2")
                pbSend?.gone()
                ivStatus?.gone()
                audioView.start()
            }
            0, 4 -> {
                pbSend?.gone()
                audioView.stop()
                if (message!!.isSelf) {//消息类型收到和自己的视图不用
                } else {
                }
            }
        }
        bubbleView.setOnClickListener {
            //语音播放和停止
            if (AppAudioPlayer.getInstance().isPlayingByPath(voice?.path)) {
                AudioOrderPlayer.getInstance().stop()
            } else {
                // When the stored voice_type flag is true (default false), ChatVoicePlay(true) is
                // posted before playback starts.
                if (SPUtils.get("im", "voice_type", false)) {//听筒
                    EventBusUtils.post(ChatVoicePlay(true))
                }
                AudioOrderPlayer.getInstance().play(this)
            }
        }
    }
}
