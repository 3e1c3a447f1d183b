/*
 * Voice-message bubble that hands playback visuals to a VoiceView and shows the duration in a
 * timer TextView. It picks the sent or received v2111 layout from the audio_from attribute. start
 * and stop forward to the VoiceView's startPlay and stopPlay. setAudioFromStyle re-inflates when
 * the flag changes, refreshing both cached views, and audioFromStyle and duration expose the same
 * setters as properties.
 */
package com.jallalia.module.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jallalia.module.im.R

class AudioView_V2111 @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Defaults to true, the sent layout, when the attribute is absent.
     */
    private var isAudioFromStyle = true
    private lateinit var tvDuration : TextView
    private lateinit var mVoiceView : VoiceView

    var isBurning : Boolean = false
        set(value) {
        }

    init {
        val styleArray = context.obtainStyledAttributes(attr, R.styleable.AudioView)
        //区分是我发送的还是接收的消息
        isAudioFromStyle = styleArray.getBoolean(R.styleable.AudioView_audio_from, true)
        styleArray.recycle()
        layoutAudioView()
    }

    fun start(){
       mVoiceView.startPlay()
    }

    fun stop(){
        mVoiceView.stopPlay()
    }


    fun setAudioFromStyle(b : Boolean) {
        if (isAudioFromStyle == b){
            return
        }
        isAudioFromStyle = b
        // The new layout's timer shows its own initial text; duration keeps its last value but is
        // not re-applied here.
        removeAllViews()
        layoutAudioView()
    }

    fun setDuration(value: Long) {
        // A value of 12 shows as "12″".
        tvDuration?.text = "$value″"
    }

    /** Property forms of setAudioFromStyle and setDuration. */
    var audioFromStyle: Boolean
        /**
         * The JvmName is needed because the default accessor names setAudioFromStyle and
         * setDuration would clash on the JVM with the functions above.
         */
        @JvmName("audioFromStyleValue") get() = isAudioFromStyle
        @JvmName("audioFromStyleValue") set(value) = setAudioFromStyle(value)

    var duration: Long = 0
        @JvmName("durationValue") set(value) {
            // Stores the value, then pushes it to the timer text.
            field = value
            setDuration(value)
        }

    private fun setBurningStyle(b : Boolean) {

    }


    private fun layoutAudioView() {
        val view = if (isAudioFromStyle) {
            LayoutInflater.from(context).inflate(R.layout.item_msg_voice_from_v2111,this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_msg_voice_to_v2111,this)
        }

        // view is this, so both ids resolve within the current layout.
        tvDuration = view.findViewById(R.id.tv_timer)
        mVoiceView = view.findViewById(R.id.voiceView)
    }
}
