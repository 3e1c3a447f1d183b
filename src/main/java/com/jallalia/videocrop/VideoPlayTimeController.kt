/*
 * Keeps playback looping inside a chosen time range by polling the player through a Handler. start
 * waits 500 ms and then checks every 20 ms. Each check seeks back to the range start once the
 * position passes the end, then runs the caller's callback. stop cancels the loop, and
 * onMediaPlayerCompletion restarts playback at the range start.
 */
package com.jallalia.videocrop

import android.os.Handler

import com.jallalia.videocrop.player.AndroidVideoPlayer
import com.tencent.mars.xlog.Mloger

/**
 * 面板控件联动视频播放
 */
class VideoPlayTimeController(
    private val player: AndroidVideoPlayer,
    private val otherTimerCheck: () -> Unit
) {
    private var handler = Handler()
    private var startTime: Long = 0
    private var endTime: Long = 0

    /**
     * A null argument keeps the current bound, so either end can be changed on its own.
     */
    fun setPlayTimeRange(startTime: Long? = null, endTime: Long? = null) {
        startTime?.let {
            this.startTime = it
        }
        endTime?.let {
            this.endTime = it
        }
    }

    fun start() {
        // Pending callbacks are cleared first, so repeated start calls do not stack several
        // polling loops.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            checkPlayPositionInRange()
        }, 500)
    }

    private fun checkPlayPositionInRange() {
        // An unset or inverted end is replaced by the full duration and kept. For example, a start
        // of 5000 with an end of 3000 makes the end the duration.
        if (endTime == 0.toLong() || endTime < startTime) {
            endTime = player.duration.toLong()
        }
        if (player.playerCurrentPosition > endTime) {
            player.seekToPosition(
                if (startTime == 0.toLong()) {
                    // A range starting at 0 seeks to 1 ms rather than 0.
                    1
                } else {
                    startTime
                }
            )
            player.start()
        }
        otherTimerCheck.invoke()
        // The check reschedules itself every 20 ms until stop clears the handler.
        handler.postDelayed({
            checkPlayPositionInRange()
        }, 20)
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 播放完成后从起始位置重新播放
     */
    fun onMediaPlayerCompletion() {
        Mloger.d("check ==> onMediaPlayerCompletion")
        player.seekToPosition(startTime)
        player.start()
    }
}
