/*
 * Voice-message bubble that inflates one of two layouts, depending on whether the message is sent
 * or received, and caches the play icon, static voice icon, wave view and translation text from
 * it. The sent/received flag is read from the audio_from XML attribute at construction.
 * setAudioFromStyle can flip it later; it clears the children and re-inflates, so the cached
 * references always point at the current layout. start and stop swap the play/pause drawable in
 * the matching colour, and toggle between the static icon and the animated wave.
 */
package com.jallalia.module.im.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.waveview.WaveLineView

class AudioView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * True selects item_msg_voice_from with white icons and wave, false selects item_msg_voice_to
     * with blue ones; defaults to true when the attribute is absent.
     */
    private var isAudioFromStyle = true
    private var tvDuration : TextView? = null
    /**
     * The lateinit views are assigned by layoutAudioView, which init runs, so they are set before
     * any public method can be called.
     */
    private lateinit var voiceIcon : ImageView
    private lateinit var waveLineView : WaveLineView
    private lateinit var ivPlay : ImageView
    private lateinit var tvTransLate : TextView

    var isWhisper : Boolean = false
        set(value) {
            field = value
            // Views are looked up by id on each assignment, so the setter acts on whichever layout
            // is inflated now; setAudioFromStyle does not rerun it after re-inflating.
            if (isWhisper) {
                findViewById<TextView>(R.id.tv_translate).gone()
                findViewById<View>(R.id.line).gone()
            } else {
                findViewById<TextView>(R.id.tv_translate).visible()
                findViewById<View>(R.id.line).visible()
            }
        }

    init {
        val styleArray = context.obtainStyledAttributes(attr, R.styleable.AudioView)
        //区分是我发送的还是接收的消息
        isAudioFromStyle = styleArray.getBoolean(R.styleable.AudioView_audio_from, true)
        // A TypedArray must be recycled once its values are read.
        styleArray.recycle()
        layoutAudioView()
    }

    fun start(){
        if (isAudioFromStyle){
            ivPlay.setImageResource(R.drawable.voice_icon_pause_white)
        }else{
            ivPlay.setImageResource(R.drawable.voice_icon_pause_blue)
        }
        // invisible keeps the icon's layout space while the wave is shown.
        voiceIcon.invisible()
        waveLineView.visible()
        waveLineView.startAnim()
    }

    fun stop(){
        if (isAudioFromStyle){
            ivPlay.setImageResource(R.drawable.voice_icon_play_white)
        }else{
            ivPlay.setImageResource(R.drawable.voice_icon_play_blue)
        }
        // The animation is stopped before the wave is hidden, so it does not keep running out of
        // sight.
        waveLineView.stopAnim()
        waveLineView.invisible()
        voiceIcon.visible()

    }


    fun setAudioFromStyle(b : Boolean) {
        // Returning when the style is unchanged avoids tearing down and re-inflating an identical
        // layout.
        if (isAudioFromStyle == b){
            return
        }
        isAudioFromStyle = b
        // Without clearing first, inflating into this would stack the new children on top of the
        // old ones.
        removeAllViews()
        layoutAudioView()
    }

    fun setDuration(value: Long) {
    }


    private fun layoutAudioView() {
        val view = if (isAudioFromStyle) {
            // With a non-null root, inflate attaches the layout to this and returns this, so the
            // lookups below search the whole view.
            LayoutInflater.from(context).inflate(R.layout.item_msg_voice_from,this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_msg_voice_to,this)
        }

        voiceIcon = view.findViewById(R.id.voiceIcon)
        waveLineView = view.findViewById(R.id.waveLineView)
        ivPlay = view.findViewById(R.id.iv_play)
        tvTransLate = view.findViewById(R.id.tv_translate)

        // The wave colour follows the style: white for sent, the blue_428 colour for received.
        waveLineView.setVolume(100)
        if (isAudioFromStyle) {
            waveLineView.setLineColor(Color.WHITE)
        } else {
            waveLineView.setLineColor(ContextCompat.getColor(context, R.color.blue_428))
        }
    }

    fun setTransLate(value : String?) {
        // A null value leaves the TextView showing empty text.
        tvTransLate?.text = value
    }
}
