/*
 * Plays one audio file with a play/pause button and a seek bar counted in whole seconds, plus a
 * menu to forward, collect or open the file in another app. initEventAndData reads the launch
 * extras and then clicks the play button, so playback starts when the screen opens. Playback goes
 * through the shared FileAudioPlayer instance: prepare registers a callback that reports the
 * duration, state changes and progress in milliseconds, and the activity turns these into seconds
 * for the seek bar and time labels. While an RTC call is active, the button and seek bar ignore
 * input, and a call that starts pauses playback. A sticky withdraw event whose message id matches
 * serverId pauses audio and closes the screen once the user confirms.
 */
package com.jallalia.lib.file.ui

import android.content.Context
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.EventWithdrawFile
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.extra.ellipsizeMiddleString
import com.jallalia.lib.file.player.AudioAction
import com.jallalia.lib.file.player.FileAudioPlayer
import com.jallalia.lib.file.player.IMediaSource
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 音频详情界面
 */
class AudioPlayActivity : BaseActivity(), ICallProvider.RtcLifecycleCallback {

    companion object {
        /**
         * The keys here must match the getExtra* readers and the "time" lookup in
         * initEventAndData. A null senderId is sent as 0.
         */
        fun go(context: Context, senderId: Long? = 0, file: FileBean, outTime: Long? = 0, isShowMenu: Boolean, isDestroy: Boolean = false, serverId: Long = 0) {
            AnkoInternals.internalStartActivity(
                context,
                AudioPlayActivity::class.java,
                arrayOf(
                    "extraId" to (senderId ?: 0L),
                    "extraData" to file,
                    "time" to outTime,
                    "extraStatus" to isShowMenu,
                    "extraType" to isDestroy,
                    "extraValue" to serverId
                )
            )
        }
    }

    private lateinit var file: FileBean
    private var isDestroy: Boolean = false
    private var serverId: Long = 0L
    private lateinit var mPath: String
    private var senderId: Long = 0L
    private var status: Boolean = false
    private var messageTime: Long = 0L

    /**
     * 正在拖动状态,音频将不会有任何操作
     */
    private val mIsDragging = AtomicBoolean(false)

    /**
     * Holds the last action the player callback reported. The play button starts or resumes when
     * this is STOP, PAUSE or COMPLETE, and pauses for any other value.
     */
    var playStatus: AudioAction = AudioAction.STOP

    override fun getContentViewId() = R.layout.activity_audio_play

    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cab_file).more.setOnClickListener { showMenuDialog() }
        findViewById<ImageButton>(R.id.iv_file_play).setOnClickListener {
            // The click does nothing during a call. It also does nothing when getCallApi returns
            // null, because null == false is false.
            if (AroProviderApi.getCallApi()?.isRtcCallIng() == false) {
                onAudioControlClicked(
                    playStatus == AudioAction.STOP || playStatus == AudioAction.PAUSE || playStatus == AudioAction.COMPLETE,
                    findViewById<SeekBar>(R.id.sb_file_audio).progress.toLong()
                )
            }
        }
        // Returning true consumes the touch, so the seek bar cannot be dragged while a call is in
        // progress.
        findViewById<SeekBar>(R.id.sb_file_audio).setOnTouchListener { _, _ ->
            AroProviderApi.getCallApi()?.isRtcCallIng() == true
        }
        findViewById<SeekBar>(R.id.sb_file_audio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
                TimeUtils.getMinAndSecond(progress).apply {
                    // Progress is in seconds. The second element is padded to two digits when it
                    // is below 10, so 5 is shown as 05.
                    mLaunch(mMain) { findViewById<TextView>(R.id.tv_file_play_time).text = getString(R.string.file_voice_play_time, this@apply[0].toString(), if (this@apply[1] < 10) "0${this@apply[1]}" else this@apply[1].toString()) }
                }
            }

            override fun onStartTrackingTouch(sb: SeekBar?) {
                // Progress updates are detached so the player does not move the thumb under the
                // finger. The flag check means playback is paused only once per drag.
                FileAudioPlayer.instance.removeExoProgressListener()
                if (!mIsDragging.get()) {
                    onAudioControlClicked(false, 0)
                }

                mIsDragging.set(true)
            }

            override fun onStopTrackingTouch(sb: SeekBar?) {
                // On release, the player seeks to the chosen second and then plays from it. A
                // non-zero position on the same path resumes the current playback, which keeps the
                // seek. A position of 0 prepares the file again from the start.
                if (mIsDragging.get()) {
                    onBubbleDragged(sb?.progress?.toLong() ?: 0L, false)
                    onAudioControlClicked(true, sb?.progress?.toLong() ?: 0L)
                    FileAudioPlayer.instance.addExoProgressListener()
                }

                mIsDragging.set(false)
            }
        })

        // Registered here and removed in onDestroy.
        AroProviderApi.getCallApi()?.addRtcLifecycleCallback(this)
    }

    override fun initEventAndData() {
        EventBusUtils.register(this)
        // These casts assume go() supplied every extra. A missing or wrongly typed value makes the
        // cast throw.
        serverId = intent.getExtraValue() as Long
        isDestroy = intent.getExtraType() as Boolean
        file = intent.getExtraData() as FileBean
        senderId = intent.getExtraId() as Long
        status = intent.getExtraStatus() as Boolean
        messageTime = intent.getLongExtra("time", 0)
        mPath = file.filePath
        Mloger.e("----------mPath==$mPath")
        findViewById<CusActionBar>(R.id.cab_file).setMoreVisibility(status)
        findViewById<TextView>(R.id.tv_name).text = file.fileName
        // Middle ellipsizing needs the measured width of the view, so it waits for the first
        // layout and then removes the listener so it runs only once.
        findViewById<TextView>(R.id.tv_name).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<TextView>(R.id.tv_name).width.toFloat().apply {
                    ellipsizeMiddleString(findViewById<TextView>(R.id.tv_name), file.fileName, this)
                }
                findViewById<TextView>(R.id.tv_name).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // Starts playback on open. playStatus begins as STOP, so the click asks to play from the
        // seek bar's current progress.
        findViewById<ImageButton>(R.id.iv_file_play).performClick()
    }

    fun onAudioControlClicked(play: Boolean, position: Long) {
        if (play) {
            playOrResume(position)
        } else {
            FileAudioPlayer.instance.pause()
        }
    }

    private fun playOrResume(position: Long) {
        // Resumes only when this path is already loaded in the player and the position is not 0.
        // Otherwise it prepares a new source and starts it.
        if (isPlaying(mPath, position)) {
            FileAudioPlayer.instance.resume()
        } else {
            FileAudioPlayer.instance.prepare(object : IMediaSource {
                override fun duration(duration: Long) {
                    Mloger.e("--------------duration==$duration")
                    mLaunch(mMain) {
                        // Converts the duration from milliseconds to whole seconds by truncation,
                        // so 65400 becomes 65. That value is the seek bar max, so max and progress
                        // share one unit. The elapsed label resets to 0:00.
                        duration.toInt().div(1000).also {
                            findViewById<SeekBar>(R.id.sb_file_audio).max = it
                            TimeUtils.getMinAndSecond(it).apply {
                                findViewById<TextView>(R.id.tv_file_totle_time).text = getString(
                                    R.string.file_voice_play_time,
                                    this[0].toString(),
                                    if (this[1] < 10) "0${this[1]}" else this[1].toString()
                                )
                                findViewById<TextView>(R.id.tv_file_play_time).text = getString(R.string.file_voice_play_time, "0", "00")
                            }
                        }
                    }
                }

                override fun getPath(): String {
                    return mPath
                }

                override fun onAction(action: AudioAction) {
                    Mloger.e("-----------action==$action")
                    // The state is stored first so the play button reads the latest state. View
                    // updates are posted through mLaunch(mMain).
                    playStatus = action
                    when (action) {
                        AudioAction.START, AudioAction.REPLAY, AudioAction.RESUME -> {
                            mLaunch(mMain) {
                                findViewById<ImageButton>(R.id.iv_file_play).setImageResource(R.drawable.file_icon_status_pause)
                            }
                        }
                        AudioAction.PAUSE, AudioAction.STOP, AudioAction.COMPLETE -> {
                            mLaunch(mMain) { findViewById<ImageButton>(R.id.iv_file_play).setImageResource(R.drawable.file_icon_status_play) }
                        }
                        else -> {
                        }
                    }
                }

                override fun onProgressUpdate(progress: Long) {
                    // Progress arrives in milliseconds and is converted in onSeekBarExpanded.
                    mLaunch(mMain) { onSeekBarExpanded(progress) }
                }
            })
            FileAudioPlayer.instance.start()
        }
    }

    private fun isPlaying(path: String, position: Long? = null): Boolean {
        // When position is left at null it is not equal to 0L, so only the path is checked.
        return FileAudioPlayer.instance.isPlayingByPath(path) && position != 0L
    }

    fun onBubbleDragged(position: Long, isDragged: Boolean) {
        Mloger.e("-----------position==$position----isDragged==$isDragged")
        // Seek bar seconds times 1000 gives milliseconds, so 30 becomes 30000. Nothing happens
        // when the player is not playing this path. isDragged is only logged.
        if (FileAudioPlayer.instance.isPlayingByPath(mPath)) {

            FileAudioPlayer.instance.seekTo(position * 1000)
        }
    }

    override fun onPause() {
        super.onPause()
        // Audio pauses when the screen goes to the background. Nothing resumes it when the screen
        // returns.
        FileAudioPlayer.instance.pause()
    }

    fun onSeekBarExpanded(position: Long) {
        // Milliseconds become whole seconds, so 12999 becomes 12. Setting progress fires
        // onProgressChanged, which refreshes the elapsed label.
        position.toInt().div(1000).apply {
            Mloger.e("--------------progress==$this")
            findViewById<SeekBar>(R.id.sb_file_audio).progress = this
        }
    }

    override fun onDestroy() {
        AroProviderApi.getCallApi()?.removeRtcLifecycleCallback(this)
        // Stops the shared player so audio does not continue after the screen is gone.
        FileAudioPlayer.instance.stop()
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * 已销毁的消息不支持该操作,只提示用户。
     */
    private fun isDestroy(): Boolean {
        // Returns true, and shows a toast, when the launch extra marked the message as destroyed.
        // Callers then abandon the menu action.
        return if (isDestroy) {
            ToastUtil.showShort(getString(R.string.file_timerclear_cause_unsurport))
            true
        } else {
            false
        }
    }

    private fun showMenuDialog() {
        CenterListDialog(true)
                .setTitle(getString(R.string.file_select_item))
                .setContent(Pair(getString(R.string.file_forward_friend), 0), Pair(getString(R.string.file_collection), 0), Pair(getString(R.string.file_use_other_app_open), 0))
                .setItemListener {
                    // Menu items are matched by their displayed text, so these strings must be the
                    // same ones passed to setContent.
                    if (it == getString(R.string.file_forward_friend)) {
                        if (isDestroy()) {
                            return@setItemListener
                        }
                        // Forwarding passes 0 and the current server time. Collecting passes 1 and
                        // the original message time.
                        AroProviderUtils.instance.imCache?.sendFileMessage(this, senderId, file.fileName, file.netFilePath, file.filePath, file.originaSize, 0, com.jallalia.lib.utlis.TimeUtils.getServerMillis())

                    } else if (it == getString(R.string.file_collection)) {
                        if (isDestroy()) {
                            return@setItemListener
                        }
                        AroProviderUtils.instance.imCache?.sendFileMessage(this, senderId, file.fileName, file.netFilePath, file.filePath, file.originaSize, 1, messageTime)

                    } else if (it == getString(R.string.file_use_other_app_open)) {
                        openOther()
                    }
                }
                .show(mActivity)
    }

    private fun openOther() {
        // openForType returns false when no app can open the file, and the user then sees this
        // toast.
        if (!FileTypeManage.instance.openForType(file.filePath, mActivity)) {
            ToastUtil.showLong(getString(R.string.file_surport_app_no_found))
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithdrawFile) {
        // Reacts only when serverId is non-zero and matches the withdrawn message. Because the
        // subscription is sticky, a withdraw posted before this screen registered is still
        // delivered on register.
        if (serverId != 0L && serverId == event.messageId) {
            FileAudioPlayer.instance.pause()
            ConfirmDialog()
                    .setTitle(getString(R.string.file_msg_has_recalled))
                    .setConfirm(getString(R.string.txt_ok))
                    .setConfirmListener {
                        finish()
                    }
                    .setOutCancel(false)
                    .show(mActivity)
        }
        // The sticky event is removed in every case, so it is not delivered again.
        EventBusUtils.removeSticky(event)
    }

    override fun onRtcStart() {
        // Pauses playback when a call begins. onRtcEnd does not resume it, so the user must press
        // play again.
        FileAudioPlayer.instance.pause()
    }

    override fun onRtcEnd() {
    }
}
