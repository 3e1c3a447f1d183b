/*
 * Runs a video trimming screen. It reads a source path and an optional duration from the launching
 * intent, plays the video on a SurfaceView, and lets a section bar pick a start and an end time. A
 * VideoPlayTimeController polls the player, loops playback inside the selected range and pushes
 * the current position back to the bar. Touch and scroll callbacks from the bar pause the player,
 * seek it and reset that range. The finish button passes the range and the player's width and
 * height to the view model, whose observed state shows a progress dialog and then returns the
 * cropped file through setResult, or shows a toast on failure.
 */
package com.jallalia.videocrop

import android.app.Activity
import android.content.Intent
import android.view.SurfaceView
import android.widget.Button
import android.widget.TextView

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import com.jallalia.videocrop.mvvm.ViewModelFactory
import com.jallalia.videocrop.mvvm.viewModels
import com.jallalia.videocrop.player.AndroidVideoPlayer
import com.jallalia.videocrop.viewmodel.VideoCropViewModel
import com.jallalia.videocrop.widget.ChooseVideoSectionBar
import com.jallalia.videocrop.widget.SimpleIChooseVideoSectionBar
import com.jallalia.videotool.utils.MediaVideoUtils
import com.tencent.mars.xlog.Mloger
import kotlin.math.min

class VideoCropActivity : BaseActivity() {

    companion object {
        const val TAG = "VideoCrop"


        /**
         *  @param videoPath 源视频地址
         *  @param videoDuration 源视频时长 毫秒
         */
        fun gotoVideoCropActivity(
            activity: Activity,
            requestCode: Int,
            videoPath: String,
            videoDuration: Long? = null
        ) {
            // The duration is optional; when it is absent, initEventAndData reads it from the file
            // instead.
            val intent =
                Intent(activity, VideoCropActivity::class.java)
            intent.putExtra(
                VIDEO_PATH,
                videoPath
            )
            // The extra is only added when a duration is given, so getLongExtra later returns its
            // default of 0 and the fallback lookup runs.
            videoDuration?.let {
                intent.putExtra(VIDEO_DURATION, it)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        //入参 源视频地址
        const val VIDEO_PATH = "video_path"

        //入参 源视频时长
        const val VIDEO_DURATION = "video_duration"


        //返参 裁剪好的视频地址
        const val VIDEO_CROP_PATH = "video_crop_path"

        //返参 VideoWidth
        const val VIDEO_WIDTH = "videoW"

        //返参 VideoHeight
        const val VIDEO_HEIGHT = "videoH"

    }

    private var mPath: String? = null // 待裁剪的视频地址

    private var mDuration: Long = 0L

    private val mViewModel: VideoCropViewModel by viewModels { ViewModelFactory(application) }
    private var mPlayerTimeController: VideoPlayTimeController? = null

    //裁剪面板控件取值范围单位：毫秒
    private var mMinLimitTime: Long = 1000L     //视频最小裁剪时长 1000ms
    /**
     * Together with mMinLimitTime, this bounds the length of the selected section, and it also
     * caps the initial loop range set in initVideoCropBar.
     */
    private var mMaxLimitTime: Long = 30000     //视频最大裁剪时长 30000ms

    private var mVideoPlayer: AndroidVideoPlayer? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_video_crop
    }

    override fun onResume() {
        super.onResume()
        // Playback and polling resume only when the view model reports no crop in progress, so
        // coming back to the screen while clipping does not restart the video.
        if (!mViewModel.isDoingVideoCrop()) {
            mVideoPlayer?.start()
            mPlayerTimeController?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        mVideoPlayer?.pause()
        // Stopping the controller cancels its handler loop, so the player is not seeked or
        // restarted while the screen is in the background.
        mPlayerTimeController?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoPlayer?.releasePlayer()
    }

    override fun initEventAndData() {
        //待裁剪的视频地址
        mPath = intent.getStringExtra(VIDEO_PATH)
        //视频时长
        mDuration = intent.getLongExtra(VIDEO_DURATION, 0)
        Mloger.d("initEventAndData mPath = $mPath, mDuration = $mDuration")
        // A missing or non-positive duration is read from the file; mPath!! throws if no path was
        // passed, and a null lookup result becomes 0.
        if (mDuration <= 0) {
            mDuration = MediaVideoUtils.getVideoTotalTime(mPath!!) ?: 0
        }
        // The player must be set up before the crop bar, because initVideoCropBar calls
        // setPlayTimeRange on mPlayerTimeController, which would be skipped while it is still
        // null.
        initVideoPlayer()
        initVideoCropBar()
        findViewById<Button>(R.id.btn_crop_finish)?.setOnDebouncedClickListener {
            mPath?.let { videoPath ->
                val startTime: Long = findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar)
                    .videoCropStart
                val endTime = findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar)
                    .videoCropEnd
                // The player is paused before clipping so the loop stops, and its reported width
                // and height go to the view model with the chosen range.
                mVideoPlayer?.let {
                    it.pause()
                    mViewModel.clipSaveToPath(
                        videoPath,
                        startTime,
                        endTime,
                        it.obtainVideoWidth(),
                        it.obtainVideoHeight()
                    )
                }
            }
        }

        findViewById<TextView>(R.id.tv_crop_cancel).setOnDebouncedClickListener {
            setResultCancel()
        }

        // A loading state shows a dialog that cannot be cancelled. Any other state dismisses the
        // dialog first; on success the !! operators require all four result fields to be set.
        mViewModel.obtainClipResultState().observe(this) {
            it?.let {
                if (it.loading) {
                    ProgressDialog.getInstance().setContent(getString(R.string.progressing_loading))
                        .setOutCancel(false).showPro(this)
                } else {
                    ProgressDialog.getInstance().dismiss()
                    if (it.success) {
                        setResultAndReturn(
                            videoCropPath = it.videoCropPath!!,
                            videoDuration = it.videoDuration!!,
                            videoWidth = it.videoWidth!!,
                            videoHeight = it.videoHeight!!
                        )
                    } else {
                        ToastUtil.showShort(R.string.video_crop_failed)
                    }
                }
            }
        }
    }

    private fun initVideoPlayer() {
        val view = findViewById<SurfaceView>(R.id.video_player_crop)
        val player = AndroidVideoPlayer(view)
        player.initPlayer()
        mPath?.let { player.setupPlayer(mediaPath = it) }

        // The callback runs on every poll tick, 20 ms apart after an initial 500 ms delay, and
        // moves the bar's progress marker.
        mPlayerTimeController = VideoPlayTimeController(
            player
        ) {
            //找个寄主控制
            updatePlayPosition()
        }

        // When playback reaches the end of the file, it restarts at the start of the current
        // range.
        player.setCompletionListener {
            mPlayerTimeController?.onMediaPlayerCompletion()
        }
        mPlayerTimeController?.start()
        mVideoPlayer = player
    }

    /**
     * 配置裁剪控制bar
     */
    private fun initVideoCropBar() {
        // Limits, duration and path are all given to the bar before its callbacks are attached and
        // before build runs.
        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).setMinLimit(
            mMinLimitTime
        )
        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).setMaxLimit(
            mMaxLimitTime
        )
        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).setVideoTimeLen(
            mDuration
        )
        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).setVideoPath(mPath)
        val startTime: Long = findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar)
            .videoCropStart
        // These start and end values are read before build, which runs later in post, and are used
        // only for setSelectedLenth. The initial loop range is 0 to the smaller of the duration
        // and mMaxLimitTime: a 45000 ms video loops over 0–30000 ms, and a 12000 ms one over
        // 0–12000 ms.
        val endTime = findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).videoCropEnd
        /**
         *  mPlayerTimeController 控制寄主播放时间范围
         */
        mPlayerTimeController?.setPlayTimeRange(0, min(mDuration, mMaxLimitTime))
        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).setSelectedLenth(
            (endTime - startTime)
        )
        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).setIChooseVideoSectionBar(
            object : SimpleIChooseVideoSectionBar() {
                // Releasing a handle and ending a scroll both re-read the bar's range, apply it to
                // the controller and resume playback. Touching a handle pauses the player so the
                // seeks made while dragging only show frames.
                override fun notifyHanlerTouchUp() {
                    Mloger.d("IChooseVideoSectionBar notifyHanlerTouchUp")
                    processSeekAndRange()
                }

                override fun notifyHanlerTouchDown() {
                    super.notifyHanlerTouchDown()
                    Mloger.d("IChooseVideoSectionBar notifyHanlerTouchDown")
                    mVideoPlayer?.pause()
                }

                override fun onScrollStoped() {
                    Mloger.d("IChooseVideoSectionBar onScrollStoped")
                    processSeekAndRange()
                }

                private fun processSeekAndRange() {
                    val startTime: Long =
                        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).videoCropStart
                    val endTime: Long =
                        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).videoCropEnd
                    //重置寄主播放时间范围
                    mPlayerTimeController?.setPlayTimeRange(startTime, endTime)
                    //播放视频
                    mVideoPlayer?.start()
                }

                // Moving the left handle seeks to its time, so the preview shows the new start
                // frame.
                override fun notifyHandlerLeftTimePos(timeAt: Long) {
                    super.notifyHandlerLeftTimePos(timeAt)
                    Mloger.d("IChooseVideoSectionBar notifyHandlerLeftTimePos timeAt = $timeAt")
                    mVideoPlayer?.seekToPosition(timeAt)
                }

                override fun onScrollingSeekPosition(timeAt: Long) {
                    super.onScrollingSeekPosition(timeAt)
                    Mloger.d("IChooseVideoSectionBar onScrollingSeekPosition timeAt = $timeAt")
                    mVideoPlayer?.seekToPosition(timeAt)
                }
            }
        )

        // build is queued with post, so it runs on a later UI-thread pass after this setup has
        // returned.
        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).post {
            findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).build()
            Mloger.d(
                "initVideoCropBar() called startTime = ${findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).videoCropStart}, endTime = ${findViewById<ChooseVideoSectionBar>(
                    R.id.videotool_video_crop_cropbar).videoCropEnd}"
            )
        }

    }

    private fun setResultAndReturn(
        videoCropPath: String,
        videoDuration: Long,
        videoWidth: Int,
        videoHeight: Int
    ) {
        val intent = Intent()
        intent.putExtra(VIDEO_CROP_PATH, videoCropPath)
        // The duration is returned under the same key as the input duration, with the crop
        // result's value.
        intent.putExtra(VIDEO_DURATION, videoDuration)
        intent.putExtra(VIDEO_WIDTH, videoWidth)
        intent.putExtra(VIDEO_HEIGHT, videoHeight)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setResultCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Called by the controller on each tick; when the player is paused, the bar is moved to
     * position 0.
     */
    private fun updatePlayPosition() {
        // 仅在播放时读取当前播放位置，否则为 0
        val playerCurrentPosition =
            mVideoPlayer?.takeIf { it.isPlaying }?.playerCurrentPosition ?: 0
        findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar).updatePlayProgress(
            playerCurrentPosition.toLong()
        )
    }
}
