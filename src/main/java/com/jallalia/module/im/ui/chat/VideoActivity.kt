/*
 * Plays a chat video after downloading it to a local file. initUI reads the url, thumbnail path,
 * time, message and messageId from the extras and registers with EventBus. initEventAndData then
 * calls playAudio, which shows the thumbnail and a spinner and starts download. download passes
 * the finished file to the CusJZVideoPlayerStandard, or shows the retry layout on failure, and a
 * retry tap downloads again with isRetry true. Playback is released in onPause. A withdraw event
 * for the same messageId shows a dialog that closes this screen and MergeMsgActivity.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.view.View
import android.widget.ImageView
import cn.jzvd.CusJZVideoPlayerStandard
import cn.jzvd.Jzvd
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventWithdrawMerge
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.utlis.FileUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * 视频播放
 */
@Deprecated("使用 {@link ChatImageAndVideoActivity#s}")
class VideoActivity : BaseActivity() {

    /**
     * This is set only after a download yields a non-empty file.
     */
    private var mVideoFile: File?=null
    private lateinit var url: String
    private lateinit var imagePath: String
    private var time: Int = 0
    private var message: IMBeanMessage? = null
    private var messageId: Long?=null

    override fun initUI() {
        // These casts are unchecked for null, so a missing url, image path or time throws here. go
        // always supplies all three.
        url = intent.getExtraUrl() as String
        imagePath = intent.getExtraValue() as String
        time = intent.getExtraStatus() as Int
        message = intent.getExtraData() as? IMBeanMessage
        messageId = intent.getExtraId() as? Long
        // Registered here and unregistered in onDestroy, so withdraw events arrive for the whole
        // life of the activity.
        EventBusUtils.register(this)
        // The action bar's back button is hidden, so the screen is closed with iv_close or the
        // system back key.
        findViewById<CusActionBar>(R.id.cusActionBar).setBackVisibility(false)
    }

    override fun initEventAndData() {
        playAudio(url)
    }

    override fun initViewClick() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // A retry tap downloads the same url again, passing isRetry as true.
        findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).setOnRereyClickListener {
            download(url,true)
        }
        // The player reports true to reveal the close button and false to hide it. The visibility
        // checks skip calls when the state already matches.
        findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer)?.setOnWindowClickListener { it ->
            LogUtil.e("-------------------------------it==$it")
            if (it) {
                if (findViewById<ImageView>(R.id.iv_close)?.visibility != View.VISIBLE) {
                    findViewById<ImageView>(R.id.iv_close)?.visible()
                }
            }else{
                if (findViewById<ImageView>(R.id.iv_close)?.visibility != View.GONE) {
                    findViewById<ImageView>(R.id.iv_close).gone()
                }
            }
        }
    }

    /**
     * Despite its name, this prepares video playback. An empty or null path shows a toast and
     * never starts a download.
     */
    private fun playAudio(path: String?) {
        if (!path.isNullOrEmpty()) {
            ImageLoader.with().url(imagePath).into(findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).thumbImageView!!)
            // The spinner stays visible and the retry, fullscreen and start controls stay hidden
            // until download's callbacks change them.
            findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).loadingProgressBar.visibility=View.VISIBLE
            findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).mRetryLayout.visibility=View.GONE
            findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).fullscreenButton.visibility=View.GONE
            findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer)?.startButton?.gone()
            download(path!!)
        } else ToastUtil.showShort(getString(R.string.im_video_file_not_exsit))
    }


    /**
     * The first callback receives the downloaded File and the second runs on failure. The
     * message's chatId is passed along, or null when no message was given.
     */
    fun download(path: String,isRetry:Boolean=false) {
        FileDownloadUtils.getInstance()
                .downVideoFile(path,message?.chatId,isRetry, {
                    // A zero-length file is ignored, so the player is never set up and the
                    // progress stays visible. Download failures show the retry layout.
                    if (FileUtils.getFileLength(it)==0L) {
                        return@downVideoFile
                    }
                    mVideoFile = it
                    // The player is set up with the local file path and started at once, so
                    // playback begins as soon as the download finishes.
                    findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).setUp(it.path, "",0)
                    findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).startVideo()
                }, {
                    // On failure the spinner is swapped for the retry layout, whose click calls
                    // download again.
                    findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).loadingProgressBar.visibility=View.GONE
                    findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).mRetryLayout.visibility=View.VISIBLE
                })
    }


    override fun getContentViewId(): Int = R.layout.activity_video

    override fun onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // All videos are released whenever the screen is paused, so sound never continues in the
        // background.
        Jzvd.releaseAllVideos()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithdrawMerge) {
        // Only a withdraw of the message being played triggers the dialog. With a null messageId
        // every event is ignored.
        if (messageId!=null&&messageId==event.messageId) {
            //如果被回撤，直接关闭播放
            ConfirmDialog().setTitle(getString(R.string.msg_has_recalled)).setConfirm(getString(R.string.im_i_konw)).setConfirmListener {
                // Confirming closes this activity and MergeMsgActivity through AppManager, so the
                // user is not left on a merged view that holds the withdrawn message.
                AppManager.getInstance().finishFinishActivity(VideoActivity::class.java)
                AppManager.getInstance().finishFinishActivity(MergeMsgActivity::class.java)
            }.setOutCancel(false).show(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    companion object {
        /**
         * bean and messageId are optional. Without a messageId, withdraw events never close this
         * screen.
         */
        fun go(context: Context, videoPath: String, imagePath: String,time:Int,bean:IMBeanMessage?=null,messageId:Long? = null) {
            context.startActivity<VideoActivity>("extraUrl" to videoPath, "extraValue" to imagePath,
                "extraStatus" to time,"extraData" to bean,"extraId" to messageId)
        }
    }
}
