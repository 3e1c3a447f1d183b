/*
 * Shared base for voice messages whose MsgVoice is kept as JSON in message.msg. Reads parse that
 * JSON afresh through getVoice, and setMessage and setVoice reserialize into msg, so edits to a
 * parsed MsgVoice persist only through them. Rendering is delegated to the subclass's
 * showMessageVoice, and playback is controlled through the shared AppAudioPlayer.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.utlis.Utils

abstract class BaseVoiceMessage : SelectableMessage() {

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_voice)
    }

    override fun getSummaryFull(): String {
        return getSummary()
    }

    /**
     * Only non-default arguments overwrite fields: a zero duration or an empty path or bigUrl
     * keeps the stored value; if msg does not parse, nothing is written.
     */
    fun setMessage(
        duration: Long = 0,
        filePath: String = "",
        bigUrl: String = "",
    ) {
        getVoice()?.apply {
            if (!TextUtils.isEmpty(filePath)) {
                this.path = filePath
            }
            if (duration != 0L) {
                this.duration = duration
            }
            if (!TextUtils.isEmpty(bigUrl)) {
                this.bigUrl = bigUrl
            }
            message?.msg = JsonUtils.getJsonStr(this)
        }
    }

    override fun isReadStatusMark(): Boolean {
        // True only when the parsed voice has non-empty txt.
        return !TextUtils.isEmpty(getVoice()?.txt)
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        showMessageVoice(bubbleView, context, holder)
    }

    abstract fun showMessageVoice(bubbleView: RelativeLayout, context: Context, holder: ViewHolder)

    open fun onCompletePlay() {}

    open fun onStopPlay() {}

    fun setVoice(voice: MsgVoice?) {
        // A null voice leaves msg unchanged.
        if (voice !== null) {
            message?.msg = JsonUtils.getJsonStr(voice)
        }
    }

    val voice: MsgVoice?
        @JvmName("voiceValue") get() = getVoice()

    fun getVoice(): MsgVoice? {
        var content: MsgVoice? = null
        val msg = message?.msg
        if (!TextUtils.isEmpty(msg)) {
            try {
                content = JsonUtils.getDefaultGson().fromJson(msg, MsgVoice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return content
    }

    fun delStopVoice() {
        // Stops the player only when it is playing this message's path, so another message's
        // playback continues.
        if (AppAudioPlayer.getInstance().isPlayingByPath(getVoice()?.path)) {
            AppAudioPlayer.getInstance().stop()
        }
    }

    companion object {
        const val VOICE_NOMARL = 0
        const val VOICE_DOWNLOAD = 1
        const val VOICE_PLAYING = 2
        const val VOICE_FAIL = 4
    }
}
