/*
 * Shows one voice message in the group-assistant list and links it to the shared ordered audio
 * player. showMessage binds the AudioView and decodes the JSON content into a MsgVoice. It then
 * restores the saved play position, sizes the bubble from the duration and caption, and redraws
 * the view as playing or stopped according to audioStatus. The player drives the item through the
 * IVoicePlay callbacks, while taps and drags in the view come back through OnAudioListener.
 * audioStatus, mProgress and voiceMsgLayout carry state between binds; before the first
 * showMessage the view is null and view updates do nothing.
 */
package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.View

import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger

class GSVoiceMessage(data: BeanGSMessage) : GSBaseMessage(data),
    AudioView_V2161.OnAudioListener, AudioOrderPlayer.IVoicePlay {
    /**
     * Set by the player through setAudioStatus and read on the next showMessage; starts in the
     * normal, not-playing state.
     */
    private var audioStatus = VOICE_NOMARL
    /**
     * Last bound AudioView, kept so the player callbacks can update it after binding.
     */
    private var voiceMsgLayout: AudioView_V2161? = null
    /**
     * Last progress reported by the player, reapplied when the item is rebound while playing;
     * cleared on completion and in the normal or failed state.
     */
    private var mProgress = 0L
    private var mTextWidth = 0
    /**
     * Screen width less 64dp, read once per instance; the upper bound for the bubble width.
     */
    val maxItemWidth = DensityUtil.getScreenWidth(Utils.getContext()) - 64.dpx()
    override fun getLayoutId(): Int {
        return R.layout.item_gs_msg_voice;
    }

    override fun showMessage(view: View, context: Context, holder: ViewHolder) {
        voiceMsgLayout = view.findViewById(R.id.audioView)

        voiceMsgLayout?.setAudioListener(this)

        voiceMsgLayout?.setAudioFromStyle(false)

        val content = message?.content
        val entity: MsgVoice? = if (!TextUtils.isEmpty(content)) {
            try {
                val imgMessageBean =
                    JsonUtils.getDefaultGson().fromJson(content, MsgVoice::class.java)
                imgMessageBean
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        if (entity == null) {
            return
        }
        // Asks the ordered player for the saved position of this file, so a rebound item shows
        // where playback stopped.
        val playPosition = AudioOrderPlayer.getInstance().getPositionByPath(entity.path)
        voiceMsgLayout?.setDuration(entity.duration, playPosition)
        voiceMsgLayout?.setText(entity.txt)

        resetItemWidth(voiceMsgLayout!!, entity, entity.txt ?: "")


        Mloger.d("--------------------------$audioStatus  !!  ${getId()}")

        // VOICE_DOWNLOAD has no branch, so in that state the view is left as set above.
        when (audioStatus) {
            VOICE_PLAYING -> {
                voiceMsgLayout?.start()
                voiceMsgLayout?.setProgress(mProgress)
            }

            VOICE_NOMARL, VOICE_FAIL -> {
                mProgress = 0
                voiceMsgLayout?.stop()
            }
        }
        view.setOnClickListener{

        }
    }

    /**
     * 重点 : 我们需要根据voice的时长和文字的长度,动态调节AudioView的宽度
     */
    private fun resetItemWidth(audioView: AudioView_V2161, entity: MsgVoice, txt: String) {
        // Example: if the duration gives 300px, the caption measures 400px and 32dp is 96px at 3x
        // density, the text side wins with 496px. On a 1080px screen the cap is 1080 - 192 =
        // 888px, so 496 stays.
        val itemWidth = AudioView_V2161.getWidthByDuration(entity.duration, maxItemWidth)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = audioView.msgView.textSize
        val measureText = paint.measureText(txt).toInt()
        mTextWidth = measureText + DensityUtil.dp2px(audioView.context, 32)
        var targetWidth = Math.max(itemWidth, mTextWidth)
        targetWidth = Math.min(targetWidth, maxItemWidth)
        // Stored on the freshly decoded entity, which is then used only to size the seek bar.
        entity.itemWidth = targetWidth
        audioView.setSeekBarStatus(true, entity.itemWidth)
    }

    /**
     * play true starts or resumes this voice; false pauses the shared ordered player.
     */
    override fun onAudioControlClicked(play: Boolean, position: Long) {
        if (play)
            playOrResume(position)
        else
            AudioOrderPlayer.getInstance().pause()
    }

    private fun playOrResume(position: Long) {
        val voice = getVoice()
        val voicePath = voice?.path ?: ""

        // Resumes only when the player already holds this path and the view reports a nonzero
        // position; position 0 starts over through the ordered queue.
        val isPlaying = isPlaying(voicePath, position)

        if (isPlaying) {
            AudioOrderPlayer.getInstance().resume()
        } else {
            //按顺序播放语音
            AudioOrderPlayer.getInstance().dealWithNormalVoice2(this)
        }

    }

    private fun isPlaying(voicePath: String, position: Long? = null): Boolean {
        // A null position checks the path alone; a position of 0 counts as not playing.
        return AppAudioPlayer.getInstance().isPlayingByPath(voicePath) && (position == null || position != 0L)
    }

    /**
     * While this file is playing, a drag with isDragged true also seeks the live player; in both
     * branches the position is recorded in the ordered player for this path.
     */
    override fun onBubbleDragged(position: Long, isDragged: Boolean) {
        val voicePath = getVoice()?.path ?: ""
        //需要判断当前是否位于播放的状态中
        if (AppAudioPlayer.getInstance().isPlayingByPath(voicePath)) {
            if (isDragged)
                AppAudioPlayer.getInstance().seekTo(position)
            AudioOrderPlayer.getInstance().seekTo(voicePath, position)
        } else {
            AudioOrderPlayer.getInstance().seekTo(voicePath, position)
        }
    }


    override fun getId(): Long {
        // A missing message or id gives 0.
        return message?.id?.toLong() ?: 0
    }

    override fun setAudioStatus(status: Int) {
        audioStatus = status
        Mloger.d("------------------$audioStatus   ${getId()}")
    }

    /**
     * Decodes the content again on each call; empty or malformed content gives null, and callers
     * then fall back to an empty path.
     */
    override fun getVoice(): MsgVoice? {
        val content = message?.content
        val entity: MsgVoice? = if (!TextUtils.isEmpty(content)) {
            try {
                val voiceBean =
                    JsonUtils.getDefaultGson().fromJson(content, MsgVoice::class.java)
                voiceBean
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        return entity
    }

    override fun onStopPlay() {
        // Stops the view on the main dispatcher but keeps mProgress, unlike onCompletePlay, which
        // clears it.
        mLaunchJob(mMain) {
            Mloger.d("-------------------------onStopPlay()")
            voiceMsgLayout?.stop()
        }
    }

    override fun onCompletePlay() {
        mLaunchJob(mMain) {
            Mloger.d("-------------------------onCompletePlay()")
            mProgress = 0L
            voiceMsgLayout?.stop()
        }
    }

    /**
     * Runs on the caller's thread, unlike the stop callbacks, and saves the value for the next
     * bind.
     */
    override fun setProgress(progress: Long) {
        mProgress = progress
        voiceMsgLayout?.setProgress(progress)
    }

    /**
     * Status codes passed to setAudioStatus; only NOMARL, PLAYING and FAIL change the view in
     * showMessage.
     */
    companion object{
        /** 语音常态 */
        const val VOICE_NOMARL = 0
        /** 语音新消息等待下载 */
        const val VOICE_DOWNLOAD = 1
        /** 播放语音 */
        const val VOICE_PLAYING = 2
        /** 语音播放失败 */
        const val VOICE_FAIL = 4
    }
}
