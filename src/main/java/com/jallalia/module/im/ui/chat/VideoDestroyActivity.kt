/*
 * Plays a chat video on a screen that blocks screenshots, and closes it when the message's destroy
 * countdown runs out or the message is recalled. The video path, thumbnail path, a time value and
 * the message arrive as intent extras that initUI reads. initEventAndData then attaches to the
 * message's countdown timer and starts downloading the video. The timer sends the remaining time
 * to the main-thread handler, which updates the progress bar and label and finishes the activity
 * at zero. On a first view (lookTime of 0), an EventChatTimerVideo event is posted and the timer
 * lookup is retried half a second later. onDestroy unregisters from the event bus and resets the
 * timer.
 */
package com.jallalia.module.im.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.CusJZVideoPlayerStandard
import cn.jzvd.Jzvd

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventChatTimerVideo
import com.jallalia.im.basic.event.EventWithDrawMedia
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.DrawableCenterTextView
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.progress.NumberProgressBar
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatDestroyTimerClear
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatTimerClearU
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.Utils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class VideoDestroyActivity : BaseActivity() {
    private lateinit var url: String
    private lateinit var imagePath: String
    private var time: Int = 0
    private var message: IMBeanMessage? = null
    private var timerClear: ChatDestroyTimerClear? = null

    companion object {
        /**
         * The keys match the extension getters read in initUI, and `time` travels under
         * "extraStatus".
         */
        fun go(
            context: Context,
            videoPath: String,
            imagePath: String,
            time: Int,
            bean: IMBeanMessage? = null
        ) {
            context.startActivity<VideoDestroyActivity>(
                "extraUrl" to videoPath,
                "extraValue" to imagePath,
                "extraStatus" to time,
                "extraData" to bean
            )
        }
    }

    /**
     * FLAG_SECURE, set before the layout is shown, keeps the video out of screenshots and screen
     * recordings.
     */
    override fun initViewBefore() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    /**
     * Receives countdown ticks forwarded by the timer listener; message code 1 carries the
     * remaining time as an Int in msg.obj.
     */
    val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val obj = msg.obj as Int
                    // The progress is scaled to thousandths of the message's destroy value with
                    // integer division, for example 30 left of 60 gives 30*1000/60 = 500.
                    val i = obj * 1000 / (timerClear?.message?.destroy!!)
                    if (obj > 0) {
                        findViewById<NumberProgressBar>(R.id.numProgress).progress = i
                        findViewById<TextView>(R.id.tv_min).text = TimeUtils.getDestroyDownStr(obj)
                        findViewById<NumberProgressBar>(R.id.numProgress).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_min).visibility = View.VISIBLE
                    } else {
                        // A remaining time of zero or less means the countdown is over, so the
                        // screen closes.
                        finish()
                    }
                }
            }
        }
    }


    override fun initUI() {
        // These casts expect the extras put in by go; the message uses a safe cast, so it may be
        // null.
        url = intent.getExtraUrl() as String
        imagePath = intent.getExtraValue() as String
        time = intent.getExtraStatus() as Int
        message = intent.getExtraData() as? IMBeanMessage
        // Registered here and unregistered in onDestroy; because the recall handler is sticky, a
        // recall posted earlier is delivered right at registration.
        EventBusUtils.register(this)

        findViewById<NumberProgressBar>(R.id.numProgress).visibility = View.INVISIBLE

        val tv_del = findViewById<DrawableCenterTextView>(R.id.tv_del)
        tv_del.gone()
        // When the message does not count down, the progress bar is taken out of the layout, and
        // the delete label is shown only for a destroy value of 1.
        if(!ChatInfoUtils.isChatDestroyDown(message?.destroy)){

            findViewById<NumberProgressBar>(R.id.numProgress).visibility = View.GONE
            if (message?.destroy == 1) {
                tv_del.visible()
            }
        }


    }

    override fun initViewClick() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()

        }

        // The Boolean from the player shows the close button when true and hides it when false,
        // changing visibility only if it differs.
        findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer)?.setOnWindowClickListener {
            LogUtil.e("-------------------------------it==" + it)
            val iv_close = findViewById<ImageView>(R.id.iv_close)
            if (it) {
                if (iv_close == null || iv_close.visibility != View.VISIBLE) {
                    findViewById<ImageView>(R.id.iv_close)?.visible()
                }
            } else {
                if (iv_close == null || iv_close.visibility != View.GONE) {
                    findViewById<ImageView>(R.id.iv_close).gone()
                }
            }
        }

    }

    override fun initEventAndData() {
        // Type 0 means a missing timer is tolerated for an unviewed video, leaving the delayed
        // retry in the download callback to decide.
        startTimerDown(0)
        playAudio(url)
    }


    /**
     * 销毁信息倒计时
     */
    @Synchronized
    fun startTimerDown(type: Int) {
        // Work happens only while no timer is attached; once one is found, later calls return at
        // once.
        LogUtil.e("startTimerDown  " + timerClear)
        if (timerClear == null) {
            // The timer is looked up by server id; if none exists, or it is another kind, the
            // result is null.
            timerClear = ChatTimerClearU.getInstance().getTimerClear(message?.serverId) as? ChatDestroyTimerClear
            LogUtil.e("startTimerDown2  " + timerClear)
            // Each tick is wrapped in a Message and sent to the handler, so the views are updated
            // on the handler's thread.
            timerClear?.setMsgDownTimerListener {
                val message = Message()
                message.what = 1
                message.obj = it
                handler.sendMessage(message)
            }
            // With no timer, a type 1 call always finishes. A type 0 call returns only when
            // lookTime is 0; a null message gives a false comparison and so also finishes.
            if (timerClear == null) {
                if (type != 1) {
                    if (message?.lookTime == 0L) {
                        return
                    }
                }
                finish()
            }

        }
    }

    private fun playAudio(path: String) {
        LogUtil.e(path + "\n" + imagePath)
        // An empty path only shows the not-exist toast and plays nothing.
        if (path.isNotEmpty()) {
            ImageLoader.with().url(imagePath)
                .into(findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).thumbImageView!!)
            findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).loadingProgressBar.visibility = View.VISIBLE
            findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).mRetryLayout.visibility = View.GONE
            findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).fullscreenButton.visibility = View.GONE
            // The overlay covers the player during the download and is hidden just before playback
            // starts.
            findViewById<View>(R.id.layerNoClick).visible()
            FileDownloadUtils.getInstance().downVideoFile(
                path,
                message?.chatId,
                false,
                {
                    // A downloaded file of zero length counts as an error, and playback is
                    // skipped.
                    if (FileUtils.getFileLength(it) == 0L) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_error))
                        return@downVideoFile
                    }
                    LogUtil.e("playAudio  时间::" + message?.lookTime)

                    // On a first view the event lets the countdown start elsewhere. The 500 ms
                    // delayed startTimerDown(1) then attaches to the new timer, or closes the
                    // screen if none appears.
                    if (message?.lookTime == 0L) {
                        EventBusUtils.post(EventChatTimerVideo(message?.chatId, message?.serverId))
                        mLaunch(mMain) {
                            mDelay(500L)
                            startTimerDown(1)
                        }

                    }
                    findViewById<View>(R.id.layerNoClick).gone()
                    // The player is given the downloaded file's path, an empty title and screen
                    // mode 0 before starting.
                    findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).setUp(it.path, "", 0)
                    findViewById<CusJZVideoPlayerStandard>(R.id.jCVideoPlayer).startVideo()
                },
                {
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_error))
                })
        } else {
            ToastUtil.showShort(getString(R.string.im_video_file_not_exsit))
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_video_destroy
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player used the back press itself, so the activity
        // stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Pausing releases every player, so playback does not go on in the background.
        Jzvd.releaseAllVideos()
    }


    /**
     * 消息已经被撤回
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: EventWithDrawMedia) {
        // Only a recall with the same dbId reacts: playback pauses and a dialog that cannot be
        // dismissed by touching outside appears, and its confirm button closes the screen.
        message?.let {
            if (it.dbId == event.msg.dbId) {
                Jzvd.goOnPlayOnPause()
                val confirm =
                    ConfirmDialog().setTitle(getString(R.string.msg_has_recalled))
                        .setConfirm(getString(R.string.txt_ok))
                        .setConfirmListener {
                            finish()
                        }.setOutCancel(false)
                confirm.show(mActivity)
            }

        }
        // The sticky event is removed whether it matched or not, so it is not delivered again to
        // later subscribers.
        EventBusUtils.removeSticky(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        // Resets the timer attached in startTimerDown, if any.
        timerClear?.reset()

    }

}
