package com.jallalia.module.im.widget

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The voice bubble's slider, which tells the chat when the user scrubs through a voice message. */
@RunWith(RobolectricTestRunner::class)
class AudioView_V2161Test {

    /** A drag begun during playback reports the end of the scrub when the slider is let go. */
    @Test
    fun dragDuringPlaybackReportsScrubEnd() {
        val view = AudioView_V2161(RuntimeEnvironment.getApplication(), null, 0)
        val scrubs = mutableListOf<String>()
        view.setAudioListener(object : AudioView_V2161.OnAudioListener {
            override fun onAudioControlClicked(isPlay: Boolean, position: Long) {}
            override fun onBubbleScrubStart() { scrubs += "start" }
            override fun onBubbleScrubEnd() { scrubs += "end" }
            override fun onBubbleDragged(progress: Long, fromUser: Boolean) {}
        })
        view.setDuration(10)
        view.start()
        view.onDragStart()
        view.onDragEnd(50)
        assertEquals(listOf("start", "end"), scrubs)
    }
}
