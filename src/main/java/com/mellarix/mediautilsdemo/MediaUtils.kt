/*
 * Drives one Camera, MediaRecorder and MediaPlayer over a single SurfaceView. setSurfaceView
 * registers this object as the holder callback, so surfaceCreated opens the camera and starts
 * preview, and surfaceDestroyed releases it. record needs an open camera and a targetDir; it
 * unlocks the camera to the recorder, and stopRecord takes it back with reconnect. play releases
 * the camera and shows the clip on the same surface, while afreshMediaPlayer returns to preview;
 * releaseAll tears everything down, discarding an unfinished clip.
 */
package com.mellarix.mediautilsdemo

import android.app.Activity
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.File
import java.io.IOException

/**
 * 拍照/录像: camera preview on a SurfaceView, photos, video recording to targetDir/targetName and
 * playback of the recorded clip on the same surface.
 */
@Suppress("DEPRECATION")
class MediaUtils(private val activity: Activity) : SurfaceHolder.Callback {

    interface PictureCallback {
        fun onPictureTaken(data: ByteArray, camera: Camera)
    }

    /**
     * With 1, video is recorded with camcorder audio through the whole CamcorderProfile; with any
     * other value, only video is recorded, using the profile's values set one by one.
     */
    private var recorderType = 1
    private var targetDir: File? = null
    private var targetName: String? = null
    private var targetFile: File? = null
    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var camera: Camera? = null
    private var mediaRecorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null
    private var cameraId = Camera.CameraInfo.CAMERA_FACING_BACK
    private var recording = false

    /**
     * 1 录制专用 (video with sound)
     */
    fun setRecorderType(type: Int) {
        recorderType = type
    }

    fun setTargetDir(file: File) {
        targetDir = file
    }

    fun setTargetName(name: String) {
        targetName = name
    }

    fun getTargetFilePath(): String? = targetFile?.path

    fun setSurfaceView(view: SurfaceView) {
        surfaceView = view
        surfaceHolder = view.holder.apply {
            setFixedSize(0, 0)
            // Nothing opens the camera until surfaceCreated arrives through this callback.
            addCallback(this@MediaUtils)
        }
    }

    fun isRecording(): Boolean = recording

    /** 当前是否前置摄像头 */
    fun isFace(): Boolean = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        startPreView(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    private fun startPreView(holder: SurfaceHolder) {
        if (camera == null) {
            // Camera.open throws RuntimeException when the camera is busy or unavailable; camera
            // then stays null, and preview, takePicture and record do nothing.
            camera = try {
                Camera.open(cameraId)
            } catch (e: RuntimeException) {
                null
            }
        }
        camera?.let {
            it.setDisplayOrientation(90)
            try {
                it.setPreviewDisplay(holder)
                val parameters = it.parameters
                // Continuous video focus is set only when the device lists it among its supported
                // focus modes.
                if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == true) {
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    it.parameters = parameters
                }
                it.startPreview()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun switchCamera() {
        // Flips between back and front cameras; the old camera is released before the other id is
        // opened, and preview restarts only when a surface is already held.
        cameraId = if (isFace()) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
        releaseCamera()
        surfaceHolder?.let { startPreView(it) }
    }

    fun takePicture(callback: PictureCallback) {
        camera?.takePicture(null, null) { data, camera -> callback.onPictureTaken(data, camera) }
    }

    /**
     * @param orientation device rotation in degrees (0, 90, 180, 270), written into the clip
     */
    fun record(orientation: Int) {
        val cam = camera ?: return
        val dir = targetDir ?: return
        if (!dir.exists()) dir.mkdirs()
        // Without a targetName, the clip is named from System.currentTimeMillis plus .mp4.
        targetFile = File(dir, targetName ?: "${System.currentTimeMillis()}.mp4")
        // The camera must be unlocked before MediaRecorder.setCamera can use it; stopRecord takes
        // it back through reconnect.
        cam.unlock()
        mediaRecorder = MediaRecorder().apply {
            setCamera(cam)
            if (recorderType == 1) setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            setVideoSource(MediaRecorder.VideoSource.CAMERA)
            val quality = if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P))
                CamcorderProfile.QUALITY_480P else CamcorderProfile.QUALITY_LOW
            val profile = CamcorderProfile.get(cameraId, quality)
            if (recorderType != 1) {
                setOutputFormat(profile.fileFormat)
                setVideoEncoder(profile.videoCodec)
                setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight)
                setVideoFrameRate(profile.videoFrameRate)
                setVideoEncodingBitRate(profile.videoBitRate)
            } else {
                setProfile(profile)
            }
            // Back camera at orientation 90 gives (90+90)%360 = 180; front camera at 90 gives
            // (270-90+360)%360 = 180, and at 0 it gives 270.
            val hint = if (isFace()) (270 - orientation + 360) % 360 else (90 + orientation) % 360
            setOrientationHint(hint)
            setOutputFile(targetFile!!.path)
            setPreviewDisplay(surfaceHolder?.surface)
        }
        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
            recording = true
        } catch (e: Exception) {
            e.printStackTrace()
            stopRecord()
            deleteTargetFile()
        }
    }

    private fun stopRecord() {
        // Cleared first, so stopRecordSave and stopRecordUnSave do nothing when called a second
        // time.
        recording = false
        mediaRecorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                // stop right after start throws; the file is then unusable
                targetFile?.delete()
            }
            it.reset()
            it.release()
        }
        mediaRecorder = null
        try {
            // Retakes the camera from the recorder so the preview and later recordings can use it
            // again.
            camera?.reconnect()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /** 停止录制并保留文件 */
    fun stopRecordSave() {
        if (recording) stopRecord()
    }

    /** 停止录制并删除文件 */
    fun stopRecordUnSave() {
        if (recording) {
            stopRecord()
            deleteTargetFile()
        }
    }

    fun deleteTargetFile() {
        targetFile?.let { if (it.exists()) it.delete() }
    }

    /**
     * Plays the recorded clip (or path) on the surface, looping.
     */
    @Throws(IOException::class)
    fun play(path: String?, orientation: Int) {
        // An explicit path wins over the last recorded file; with neither, the call returns at
        // once.
        val source = path ?: targetFile?.path ?: return
        // The camera is released first because preview and player draw on the same surface.
        releaseCamera()
        stopPlay()
        mediaPlayer = MediaPlayer().apply {
            setDataSource(source)
            setDisplay(surfaceHolder)
            isLooping = true
            // Playback starts only once the asynchronous prepare has finished.
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    fun stopPlay() {
        mediaPlayer?.let {
            try {
                // isPlaying or stop can throw IllegalStateException when the player is in a bad
                // state; release still runs afterwards.
                if (it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        mediaPlayer = null
    }

    /** 重新启动预览 */
    fun afreshMediaPlayer() {
        stopPlay()
        // Reopens the camera on the held surface, since play released it.
        surfaceHolder?.let { startPreView(it) }
    }

    private fun releaseCamera() {
        camera?.let {
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    fun releaseAll() {
        // An unfinished recording is stopped and its file deleted before the player and camera are
        // released.
        stopRecordUnSave()
        stopPlay()
        releaseCamera()
    }
}
