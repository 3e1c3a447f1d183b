/*
 * Exports a time range of a video to a new MP4 in the app's external cache through EpEditor,
 * scaled down to fit within 544x960. clipSaveToPath builds the clip and the output options, sets
 * the running flag and publishes a loading state. The editor's listener then posts either a
 * success state (output path, duration and size) or a failure state, and clears the flag. Screens
 * watch these states through obtainClipResultState and can check isDoingVideoCrop. The playback
 * methods have empty bodies here.
 */
package com.jallalia.videocrop.viewmodel

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener

import android.app.Application
import android.util.Size

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tencent.mars.xlog.Mloger

import java.io.File

class VideoCropViewModel(app: Application) : AndroidViewModel(app), VideoCropContract.IVModel {

    /**
     * Size bounds in pixels (width bound for landscape input, height bound for portrait input),
     * plus the frame rate and bitrate handed to EpEditor.OutputOption.
     */
    companion object {
        const val OUTPUT_MAX_WIDTH = 544
        const val OUTPUT_MAX_HEIGHT = 960
        const val OUTPUT_FRAME_RATE = 30
        const val OUTPUT_BITRATE = 3
    }

    val app: Application = app
    /**
     * True from the moment an export starts until its listener reports success or failure.
     */
    private var mDoingVideoCrop = false
    private val mResultLiveData = MutableLiveData<ResultState>()

    override fun seekTo(timeAt: Long) {
    }

    override fun setPlayRange(start: Long, end: Long) {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun isDoingVideoCrop(): Boolean {
        return mDoingVideoCrop
    }

    override fun clipSaveToPath(videoPath: String, startMs: Long, endMs: Long, videoW: Int, videoH: Int) {
        // A Long divided by a Float gives seconds as a Float, so 1500 ms becomes 1.5. EpVideo.clip
        // then takes the start and the length, not the end.
        val start = startMs / 1000.toFloat()
        val end = endMs / 1000.toFloat()
        val videoEp = EpVideo(videoPath)
        videoEp.clip(start, end - start)
        val outPath = choseSaveDirPath()
        val outFile = File(outPath)
        // The file name comes from the current time in ms, so this only clears a file created in
        // the same millisecond.
        if (outFile.exists()){
            outFile.delete()
        }
        val outputOption = EpEditor.OutputOption(outPath)
        val sizeCompute = computeOutputSize(videoW, videoH)
        outputOption.setWidth(sizeCompute.width)
        outputOption.setHeight(sizeCompute.height)
        outputOption.frameRate = OUTPUT_FRAME_RATE
        outputOption.bitRate = OUTPUT_BITRATE
        Mloger.d("start clip: outPath----" + outPath + ", start = " + start + ", end = " + end)

        // setValue needs the main thread, so this method must be called from it. The listener
        // below uses postValue because it may run on another thread.
        mResultLiveData.value = ResultState(loading = true, success = false)
        mDoingVideoCrop = true
        EpEditor.exec(videoEp, outputOption, object : OnEditorListener {
            override fun onSuccess() {
                Mloger.d("clip success:outPath----" + outPath
                        + ", start = " + start + ", end = " + end)
                // Duration is turned back into ms from the float seconds; a clip from 1.5 s to 4.0
                // s reports 2500.
                mResultLiveData.postValue(
                        ResultState(success = true,
                                loading = false,
                                videoCropPath = outPath,
                                videoDuration = ((end - start) * 1000).toLong(),
                                videoWidth = sizeCompute.width,
                                videoHeight = sizeCompute.height))
                mDoingVideoCrop = false
            }

            override fun onFailure() {
                Mloger.d("clip failed:outPath----" + outPath)
                mResultLiveData.postValue(ResultState(success = false, loading = false))
                mDoingVideoCrop = false
            }

            override fun onProgress(progress: Float) {
            }
        })
    }

    override fun obtainClipResultState(): LiveData<ResultState> {
        return mResultLiveData
    }

    /**
     * Keeps the aspect ratio while capping the bound for the video's orientation. Landscape
     * 1920x1080 becomes 544x306 and portrait 1080x1920 becomes 540x960. A video already within its
     * bound, such as 480x360, keeps its size. A square video takes the portrait branch.
     */
    private fun computeOutputSize(videoW: Int, videoH: Int): Size {
        var outW = OUTPUT_MAX_WIDTH
        var outH = OUTPUT_MAX_HEIGHT
        if (videoW > videoH) {
            if (videoW > outW) {
                outH = (outW * videoH / videoW.toFloat()).toInt()
            } else {
                outW = videoW
                outH = videoH
            }
        } else {
            if (videoH > outH) {
                outW = (outH * videoW / videoH.toFloat()).toInt()
            } else {
                outW = videoW
                outH = videoH
            }
        }
        Mloger.d("computeOutputSize w = " + videoW + ", h = " + videoH + ", outW = " + outW + ", outH = "
                + outH)
        return Size(outW, outH)
    }

    /**
     * Creates VideoCrop/ under the external cache dir when it is missing and names the file after
     * the current time in ms. The !! throws if externalCacheDir is null.
     */
    private fun choseSaveDirPath(): String {
        var dirPath = app.externalCacheDir!!.absolutePath + File.separator + "VideoCrop/"
        val dirFile = File(dirPath)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        return dirPath + System.currentTimeMillis() + ".mp4"
    }

    /**
     * loading is true only while an export runs; the path, duration (ms) and size are filled in
     * only on success.
     */
    data class ResultState(val success: Boolean,
                           val loading: Boolean,
                           val videoCropPath: String? = null,
                           val videoDuration: Long? = null,
                           val videoWidth: Int? = null,
                           val videoHeight: Int? = null)
}
