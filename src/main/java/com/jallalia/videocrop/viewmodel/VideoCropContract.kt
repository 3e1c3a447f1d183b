/*
 * Declares what a video-crop view model offers its screen: playback control, a crop-in-progress
 * flag, starting a clip export, and observing that export's result.
 */
package com.jallalia.videocrop.viewmodel

import androidx.lifecycle.LiveData

class VideoCropContract {

    interface IVModel {

        fun seekTo(timeAt: Long)

        fun setPlayRange(start: Long, end: Long)

        fun pause()

        fun resume()

        fun isDoingVideoCrop(): Boolean

        fun clipSaveToPath(videoPath: String, startMs: Long, endMs: Long, videoW: Int, videoH: Int)

        fun obtainClipResultState(): LiveData<VideoCropViewModel.ResultState>

    }
}
