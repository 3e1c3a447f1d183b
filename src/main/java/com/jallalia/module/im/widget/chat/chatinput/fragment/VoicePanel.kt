/*
 * Drives the voice-recording panel of the chat input: a tap on fl_voice checks chat state and
 * permissions, turns the microphone into a pause icon, stretches the host's use_panel over the
 * input bar and starts recording through the CommonRecorder methods init, stopRecording and call.
 * Each call(time) tick refreshes the elapsed or countdown text until a second tap, the time limit
 * or an RTC start ends recording. The panel then animates into a result view whose ViewPager holds
 * a playable AudioView_V2161, with send and cancel buttons. Sending either hands the file straight
 * to the host's sendVoice, or lifts the audio view into rl_parent, posts a placeholder and waits
 * for an EventPlaceholderLocation event to fly it there first. EventBus mute events reset the
 * panel, and viewInit restores the idle state after every finish or cancel.
 */
package com.jallalia.module.im.widget.chat.chatinput.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.SizeUtils
import com.jallalia.im.basic.event.EventPlaceholderLocation
import com.jallalia.im.basic.event.EventRecordShutDown
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.constants.AnimConstants
import com.jallalia.lib.widget.constants.AnimConstants.animationSet
import com.jallalia.lib.widget.constants.addAlphaIn
import com.jallalia.lib.widget.constants.addAlphaOut
import com.jallalia.lib.widget.constants.addSelfScale
import com.jallalia.lib.widget.constants.addSelfYTranslate
import com.jallalia.module.im.R
import com.jallalia.module.im.model.PlaceholderMessage
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.ui.chat.BaseGroupSendActivity
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.IRecorder
import com.jallalia.module.im.utils.VoiceDurationHelper
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.IMediaSource
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.module.im.widget.chat.chatinput.inputstate.ShutUpMemberState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.ShutUpState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.VoiceState
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.fragment_voice_panel.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoicePanel : BaseFragment(), CommonRecorder, ICallProvider.RtcLifecycleCallback {
    companion object {
        /**
         * Idle panel height in dp; viewRestoreParent writes it back into use_panel's layout
         * params.
         */
        const val PANEL_HEIGHT_NORMAL = 276f

        /**
         * Recording panel height in dp; viewChangeParent applies it together with the negative top
         * margin so the panel grows upward over the input bar.
         */
        const val PANEL_HEIGHT_RECORDING = 330f

        /**
         * 录音时面板的上边距，使面板向上盖住输入框
         */
        const val PANEL_RECORDING_INPUT_OFFSET = -54f
    }

    /**
     * Values for tState; viewInit resets it to T_ING, and onPageSelected re-checks the send button
     * only while it holds T_SUCCESS.
     */
    val T_ING = 0
    val T_FAIL = 1
    val T_SUCCESS = 2

    override fun getContentViewId(): Int = R.layout.fragment_voice_panel

    /**
     * Vibration length in milliseconds passed to AppUtils.vibrate when a tap or long press starts
     * the flow.
     */
    private val VIBRATE_VOICE_RECORD_START = 100L

    /**
     * Dialog shown on long press; animLongPress checks whether its dialog is still showing when
     * the scale animation ends, then drops this reference.
     */
    private var pressVoiceRecFragment: PressVoiceRecFragment? = null

    /**
     * Horizontal margin in px (16dp) put on both sides of each page's audio view.
     */
    private var marginSize: Int = 0
    /**
     * Upper bound in px for audio view widths: screen width minus the two 16dp margins, e.g. a
     * 1080px screen at density 3 gives 1080 - 96 = 984.
     */
    private var maxWidth: Int = 0

    /**
     * Elapsed recording time from call and from the recorder's getTimeInterval, in the same unit
     * as MAX_RECORD_TIME; drives the progress text and bubble width, and viewInit resets it to 0.
     */
    private var recordedTime: Long = 0
    private var tState: Int = T_ING

    private var translateText: String? = null


    /**
     * Set only when the host is a ChatActivity; canRecord and the mute handler reach the chat
     * input through it.
     */
    private var containerActivity: ChatActivity? = null
    /**
     * Page indices of vp_voice; only tags.size pages exist, and instantiateItem configures the
     * audio view only for POSITION_ONLY_TEXT.
     */
    val POSITION_ONLY_TEXT = 0
    val POSITION_ONLY_VOICE = 1
    val POSITION_VOICE_AND_TEXT = 2

    /**
     * One entry per page; its size is the page count that getCount reports.
     */
    private var tags = arrayOf(
            Utils.getContext().getString(R.string.im_only_voice)
    )

    /**
     * Page containers cached by position; instantiateItem reuses them, so the same AudioView_V2161
     * survives the destroy-and-recreate cycle that notifyDataSetChanged triggers, and the lookup
     * helpers read it as child 0.
     */
    private val viewList = SparseArray<FrameLayout>()

    /**
     * Absolute path of the last finished recording, built in recordAutoStop from the voice cache
     * directory and the recorder's file name; playback and sending both read it.
     */
    private var audioFilePath: String = ""

    /**
     * Reused buffer for the audio view's screen position when it is lifted out of the pager before
     * sending.
     */
    private val mLocationInScreen = IntArray(2)
    /**
     * Duration and text captured at send time, because recordStop runs right after onlySendVoice
     * and viewInit clears recordedTime before the placeholder event arrives.
     */
    private var mSendTimeAfterAnim: Long = 0
    private var mSendTextAfterAnim: String = ""

    /**
     * Host when it is a ChatActivity (set in onAttach); gates the placeholder fly-in path and the
     * recording flag.
     */
    private var mChatActivity: ChatActivity? = null

    /**
     * Host when it is any other Activity; the mute handler updates its chat input as well.
     */
    private var mBaseActivity: Activity? = null
    /**
     * Audio view lifted into rl_parent while waiting for EventPlaceholderLocation; that handler
     * consumes it and clears it in every case.
     */
    private var mAnimAudioView: AudioView_V2161? = null

    private val PERMISSION_NEED_AUDIO = 0x12

    override var mRecorder: IRecorder? = null


    /**
     * initViewPager runs before viewInit so that viewInit's setCurrentItem and
     * notifyDataSetChanged act on an installed adapter.
     */
    override fun initEventAndData() {
        // Needed for the two @Subscribe handlers; paired with unregister in onDestroyView.
        EventBusUtils.register(this)
        marginSize = DensityUtil.dp2px(BaseApp.instance(), 16)
        maxWidth = DensityUtil.getScreenWidth(BaseApp.instance()) - DensityUtil.dp2px(BaseApp.instance(), 16 * 2)


        initViewPager()
        viewInit()

        // The empty listener makes cl_parent consume taps so they do not reach views beneath the
        // panel.
        cl_parent.setOnClickListener {  }

        // viewInit has just shown fl_voice and tv_tips; the pager and confirm bar stay hidden
        // until animRecordEnd and viewRecordStop show them.
        vp_voice.invisible()
        ll_confirm.invisible()

        if (activity is ChatActivity) containerActivity = activity as ChatActivity

        // Lets onRtcStart stop a running recording; removed again in onDestroyView.
        RtcStarer.addRtcLifecycleCallback(this)
    }

    /**
     * Exactly one of the two host fields gets set; a context that is not an Activity makes the
     * cast throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ChatActivity) {
            mChatActivity = context
        } else {
            mBaseActivity = context as Activity
        }
    }

    private fun initViewPager() {
        vp_voice.adapter = object : PagerAdapter() {

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return tags.size
            }

            // Combined with the viewList cache, the recreated pages reuse their old containers.
            override fun getItemPosition(`object`: Any): Int {
                //notifyDataSetChanged 后重新创建所有页面
                return POSITION_NONE
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // A cached container is reused unless it is absent or has been emptied; a new
                // FrameLayout is built only while a context is attached.
                var layout = viewList[position]
                if (layout == null || layout?.childCount == 0) {
                    context?.let {
                        layout = FrameLayout(it)
                    }
                    viewList.put(position, layout)
                }
                layout?.let {
                    // An empty container gets a fresh record-style audio view, centered with the
                    // side margins; a filled one keeps its existing view.
                    if (it.childCount == 0) {
                        val audioView = AudioView_V2161(it.context)
                        audioView.setAudioRecordStyle(true)
                        audioView.setBackgroundResource(R.drawable.rect_f2f2f4_round3)

                        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        lp.leftMargin = marginSize
                        lp.rightMargin = marginSize
                        lp.gravity = Gravity.CENTER

                        it.addView(audioView, lp)
                    }

                    val childAt = it.getChildAt(0)
                    val audioView = childAt as AudioView_V2161


                    // Page 0 gets its line hidden, playback bound to the current recording and its
                    // width recomputed from recordedTime, so a rebuild after a new recording
                    // refreshes it.
                    when (position) {
                        POSITION_ONLY_TEXT -> {
                            audioView.setLineVisible(false)
                            bindAudioPlayback(audioView)
                            resetItemWidth(audioView, audioView.getTextWidth())
                        }
                    }
                    // Added back on every instantiation; destroyItem removes it, so a reused
                    // container is not attached twice.
                    container.addView(it)
                }

                return layout!!
            }

            // Removes the cached container rather than obj; both are the same view because
            // instantiateItem returns the cached one.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(viewList[position])
            }
        }

        vp_voice.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Switching pages stops any preview playback and, after a successful result, re-checks
            // whether send may be enabled.
            override fun onPageSelected(position: Int) {
                AppAudioPlayer.getInstance().stop()
                if (tState == T_SUCCESS) {
                    viewConfirmEnable()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
        // Keeps pages within two positions of the current one attached.
        vp_voice.setOffscreenPageLimit(2)
    }

    /**
     * Returns the page's msgView as an EditText, or null when the container, its first child or an
     * EditText msgView is missing.
     */
    private fun getChildEditText(position: Int): EditText? {
        val child = viewList[position]?.getChildAt(0) ?: return null
        if (child !is AudioView_V2161) {
            return null
        }
        return child.msgView as? EditText
    }

    private fun getAudioView(position: Int): AudioView_V2161? {
        val child = viewList[position]?.getChildAt(0) ?: return null
        if (child !is AudioView_V2161) {
            return null
        }
        return child
    }


    /**
     * A play press prepares the shared player with a fresh media source, seeks to the bubble's
     * position and starts; a pause press pauses; dragging seeks only when isDragged is true.
     */
    private fun bindAudioPlayback(audioView: AudioView_V2161) {
        audioView.setDuration(recordedTime)
        audioView.setAudioListener(object : AudioView_V2161.OnAudioListener {
            override fun onAudioControlClicked(play: Boolean, position: Long) {
                if (play) {
                    AppAudioPlayer.getInstance().prepare(getIMediaSource(audioView))
                    AppAudioPlayer.getInstance().seekTo(position)
                    AppAudioPlayer.getInstance().start()
                } else {
                    AppAudioPlayer.getInstance().pause()
                }
            }
            override fun onBubbleDragged(position: Long, isDragged: Boolean) {
                if (isDragged) {
                    AppAudioPlayer.getInstance().seekTo(position)
                }
            }
        })
    }

    /**
     * The source reads audioFilePath when played, so it follows the latest recording; START
     * animates the view, COMPLETE and STOP stop it and reset progress, other actions are ignored.
     */
    private fun getIMediaSource(audioView: AudioView_V2161): IMediaSource {
        return object : IMediaSource {
            override fun getPath(): String? {
                return audioFilePath
            }

            override fun onAction(action: AudioAction) {
                when (action) {
                    AudioAction.START -> audioView.start()
                    AudioAction.COMPLETE,
                    AudioAction.STOP -> {
                        audioView.stop()
                        audioView.resetProgress(false)
                    }
                    else -> {
                    }
                }
            }

            override fun onProgressUpdate(progress: Long) {
                audioView.setProgress(progress)
            }

            override fun isCallInMode(): Boolean {
                return false
            }

        }
    }


    /**
     * Width is max(text width, duration width) clamped to maxWidth, e.g. maxWidth 984, text 300
     * and duration width 500 give 500, while a duration width of 1200 gives 984.
     */
    private fun resetItemWidth(audioView: AudioView_V2161, viewWidth: Int) {
        audioView.setSeekBarStatus(true, Math.min(Math.max(viewWidth, AudioView_V2161.getWidthByDuration(recordedTime, maxWidth)), maxWidth))
        audioView.invalidate()
    }

    /**
     * 录音开始时的扩散动画
     */
    private fun recordStart() {
        Mloger.d("[recordStart]")
        // Both start together; the recorder itself is only started from the pause icon's animation
        // end inside animMicro2Rect.
        animMicro2Rect()
        viewChangeParent()
    }

    private fun animMicro2Rect() {
        Mloger.d("[animMicro2Rect]")
        // Replaces the idle tap listener so taps during the transition do nothing; viewRecordStart
        // installs the stop listener.
        fl_voice.setOnClickListener {
            // 拦截点击事件
        }


        // The microphone shrinks to 0.4 and fades out while the pause icon shrinks from 1.8 to 1
        // and fades in.
        iv_icon_micro.startAnimation(animationSet.apply {
            addSelfScale(this, 1f, 0.4f)
            addAlphaOut(this)
        })


        iv_icon_pause.visible()
        iv_icon_pause.startAnimation(animationSet.apply {
            addSelfScale(this, 1.8f, 1f)
            addAlphaIn(this)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Recording begins only after the transition: CommonRecorder's init runs with
                    // the host activity, then the recording UI is shown.
                    init(activity!!)
                    viewRecordStart()
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
        })


        // The progress row fades in, scales up from 0.2 and slides up by its own height.
        ll_progress.visible()
        tv_progress.visible()
        iv_gif_wave_left.visible()
        iv_gif_wave_right.visible()
        ll_progress.startAnimation(animationSet.apply {
            addAlphaIn(this)
            addSelfScale(this, 0.2f, 1f)
            addSelfYTranslate(this, 1f, 0f)
        })
    }

    /**
     * 录音结束时的收敛动画
     */
    private fun recordStop() {
        // Used on cancel, after send, for too-short recordings and when stopRecording returns
        // true; restores the input bar and panel size, resets everything via viewInit, then fades
        // use_panel and cl_input in.
        viewRestoreParent()
        viewInit()

        val use_panel: FrameLayout? = activity?.findViewById(R.id.use_panel)
        val cl_input: ConstraintLayout? = activity?.findViewById(R.id.cl_input)
        val animAlpha = animationSet.apply { addAlphaIn(this) }
        use_panel?.startAnimation(animAlpha);
        cl_input?.startAnimation(animAlpha);
    }

    /**
     * 改变聊天入口的呈现
     */
    private fun viewChangeParent() {
        val use_panel: FrameLayout? = activity?.findViewById(R.id.use_panel)
        val cl_input: ConstraintLayout? = activity?.findViewById(R.id.cl_input)
        cl_input?.apply {
            // Disabling every descendant keeps the input bar from reacting while it is covered by
            // the panel.
            changeViewGroupEnable(this, false)
        }

        val layerNoClick: View? = activity?.findViewById(R.id.layerNoClick)

        //直接隐藏
        use_panel?.gone()
        use_panel?.visible()
        layerNoClick?.visible()
        cl_input?.gone()

        // The panel becomes 330dp tall with a -54dp top margin (only for RelativeLayout params),
        // overlapping the input bar until the fade finishes.
        use_panel?.apply {
            layoutParams?.let {
                it.height = SizeUtils.dp2px(PANEL_HEIGHT_RECORDING)
                if (it is RelativeLayout.LayoutParams)
                    it.topMargin = SizeUtils.dp2px(PANEL_RECORDING_INPUT_OFFSET)
                setLayoutParams(it)
            }
        }


        // The input bar is shown again only so its fade-out can play; onAnimationEnd hides it
        // again.
        cl_input?.apply {
            visible()
        }

        cl_input?.apply {
            //进行隐藏
            startAnimation(animationSet.apply {
                addAlphaOut(this)
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        //同步再进行高度等调整
                        gone()

                        // After the fade the top margin returns to 0 while the height stays at the
                        // recording value.
                        use_panel?.apply {
                            layoutParams?.let {
                                it.height = SizeUtils.dp2px(PANEL_HEIGHT_RECORDING)
                                if (it is RelativeLayout.LayoutParams)
                                    it.topMargin = DensityUtil.dp2px(this@VoicePanel.context!!, 0)
                                setLayoutParams(it)
                            }
                        }
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
            })
        }
    }

    /**
     * Reverses viewChangeParent: re-enables the input's descendants, shows the input bar, hides
     * the click-blocking layer and puts the 276dp height into the panel's params.
     */
    private fun viewRestoreParent() {

        val use_panel: FrameLayout? = activity?.findViewById(R.id.use_panel)
        val cl_input: ConstraintLayout? = activity?.findViewById(R.id.cl_input)
        cl_input?.apply {
            changeViewGroupEnable(this, true)
        }


        val layerNoClick: View? = activity?.findViewById(R.id.layerNoClick)



        cl_input?.apply {
            visible()
        }

        //直接隐藏
        use_panel?.gone()

        use_panel?.apply {
            visible()
        }

        layerNoClick?.apply {
            gone()
        }

        use_panel?.apply {
            layoutParams?.let {
                it.height = SizeUtils.dp2px(PANEL_HEIGHT_NORMAL)
            }
        }
    }

    /**
     * Recurses through every descendant; viewGroup's own enabled state is left unchanged.
     */
    private fun changeViewGroupEnable(viewGroup: ViewGroup, enable: Boolean) {
        val count = viewGroup.childCount
        for (i in 0 until count) {
            val childView = viewGroup.getChildAt(i)
            childView.setEnabled(enable)
            if (childView is ViewGroup) {
                changeViewGroupEnable(childView, enable)
            }
        }
    }

    /**
     * Runs at the end of the start transition and on every tick below the limit, so each step must
     * be safe to repeat.
     */
    private fun viewRecordStart() {
        Mloger.d("[viewRecordStart] [recordedTime]$recordedTime [MAX_RECORD_TIME]$MAX_RECORD_TIME ${recordedTime > (MAX_RECORD_TIME - 10)}")
        // 显示时间
        ll_progress.visible()
        ll_progress.alpha = 1f
        tv_progress.visible()

        // 隐藏结果
        ll_result.gone()

        // 切换图标
        iv_icon_micro.gone()
        iv_icon_pause.visible()


        // 文本修改
        tv_tips.text = getString(R.string.im_recording_and_please_speak)

        // E.g. recordedTime = MAX_RECORD_TIME - 8 passes the test and shows 8 at 16sp with both
        // waves stopped and hidden; at exactly MAX_RECORD_TIME - 10 the normal timer still shows.
        if (recordedTime > (MAX_RECORD_TIME - 10)) {// 最后10秒倒计时
            // 隐藏左边的录音动画
            iv_gif_wave_left.gone()
            if (!iv_gif_wave_left.isStop) iv_gif_wave_left.stopAnim()
            // 隐藏右边的录音动画
            iv_gif_wave_right.gone()
            if (!iv_gif_wave_right.isStop) iv_gif_wave_right.stopAnim()

          //显示倒计时
            tv_progress.textSize = 16f
             tv_progress.text = context?.getString(R.string.im_you_can_say_second, (MAX_RECORD_TIME - recordedTime).toString())
        } else {
            // 恢复左边的录音动画
            iv_gif_wave_left.apply {
                alpha = 1f
                if (isStop) startAnim()
                visible()
            }
            // 恢复右边的录音动画
            iv_gif_wave_right.apply {
                alpha = 1f
                if (isStop) startAnim()
                visible()
            }

            //不显示倒计时
            tv_progress.textSize = 14f
            tv_progress.text = VoiceDurationHelper.formatDurationWhenRecording(recordedTime)
        }


        fl_voice.setOnClickListener {
            //阻止连点
            fl_voice.isEnabled = false
            //重新设置可以长按
            fl_voice.setLongClickable(true)
            // Making the view long-clickable again marks the recording as no longer tap-started
            // for onRtcStart; viewInit re-enables the view.
            recordAutoStop()
        }
    }

    /**
     * 录音结束后的结果界面
     */
    internal fun viewRecordStop() {
        // Reached when the fade-out in animRecordEnd ends; swaps the recorder controls for the
        // pager and confirm bar, and cancel deletes the recorded file from the voice cache before
        // resetting.
        Mloger.d("[viewRecordStop]")


        fl_voice.gone()
        tv_tips.invisible()

        ll_confirm.visible()
        vp_voice.visible()

        tv_cancel.setOnClickListener {
            KeyBoardUtils.hideSoftInput(activity!!)
            //清理
            FileUtils.deleteFile(SDCacheHelper.getInstance().getVoicePath() + "/"
                    + mRecorder?.getFilePath())
            recordStop()
        }

        translateText() //翻译

        ll_progress.gone()
        tv_progress.gone()

        ll_result.visible()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * 初始化
     */
    private fun viewInit() {
        Mloger.d("[viewInit]")
        // Returns the panel to idle: state, recording flag and player are reset, every cl_parent
        // child is hidden, then only fl_voice and tv_tips are shown with the tap and long-press
        // entries.
        tState = T_ING
        recordedTime = 0L
        translateText = null

        setRecording(false)

        tv_confirm.text = getString(R.string.im_send)
        tv_confirm.setOnClickListener(null)


        AppAudioPlayer.getInstance().stop()
        for (i in 0 until cl_parent.getChildCount()) {
            cl_parent.getChildAt(i).gone()
        }

        //重新设置可以接收点击事件了
        fl_voice.isEnabled = true

        if (!iv_gif_wave_left.isStop) iv_gif_wave_left.stopAnim()
        if (!iv_gif_wave_right.isStop) iv_gif_wave_right.stopAnim()

        // 隐藏播放控制
        iv_voice_play_control.gone()
        iv_voice_static_wave.gone()

        // 隐藏小话筒
        iv_icon_pause.gone()
        // 展示初始话筒
        iv_icon_micro.visible()




        fl_voice.visible()
        tv_tips.visible()


        tv_progress.text = "00:00"
        tv_tips.text = getString(R.string.im_start_record)

        // Returning false when recording is not allowed leaves the long press unconsumed; setting
        // this listener also makes fl_voice long-clickable again, which onRtcStart reads.
        fl_voice.setOnLongClickListener {
            // 判断权限
            if (!canRecord()) {
                return@setOnLongClickListener false
            }
            AppUtils.vibrate(VIBRATE_VOICE_RECORD_START) //振动
            if (!isStateSaved) {//保存状态的时候显示弹窗就会异常
                activity?.apply {
                    pressVoiceRecFragment = PressVoiceRecFragment()
                    pressVoiceRecFragment?.show(supportFragmentManager, PressVoiceRecFragment::class.java.name)
                    animLongPress()
                }
            }
            true

        }
        // The tap path clears long-clickable, which is how onRtcStart later recognises a
        // tap-started recording.
        fl_voice.setOnClickListener {
            // 判断权限
            if (!canRecord()) {
                return@setOnClickListener
            }

            AppUtils.vibrate(VIBRATE_VOICE_RECORD_START) //振动

            //恢复可以接收长按事件
            fl_voice.setLongClickable(false)
            setRecording(true)
            recordStart()
        }

        // Restores the progress row to wrap-content width and 21dp height after the result
        // animation resized it.
        ll_progress.layoutParams.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = DensityUtil.dp2px(BaseApp.instance(), 21)
            ll_progress.layoutParams = this
        }

        // Opens on the page this user last sent from (default 1); notifyDataSetChanged then
        // rebuilds all pages.
        vp_voice.setCurrentItem(getMostUse())

        vp_voice.adapter?.notifyDataSetChanged()
        Mloger.d("[viewInit]")

    }

    private fun animLongPress() {
        // The panel and microphone scale to 1.2 and fade out together; at the end they stay hidden
        // if the press dialog is still open, otherwise show resets scale and alpha.
        var animX = ObjectAnimator.ofFloat(fl_voice, "scaleX", 1f, 1.2f);
        var animY = ObjectAnimator.ofFloat(fl_voice, "scaleY", 1f, 1.2f);

        var animMicroX = ObjectAnimator.ofFloat(iv_icon_micro, "scaleX", 1f, 1.2f);
        var animMicroY = ObjectAnimator.ofFloat(iv_icon_micro, "scaleY", 1f, 1.2f);

        var animAlphaPanel = ObjectAnimator.ofFloat(fl_voice, "alpha", 1f, 0f);
        var animAlphaMicro = ObjectAnimator.ofFloat(iv_icon_micro, "alpha", 1f, 0f);

        val animatorSet = AnimConstants.animatorSet
        animatorSet.play(animX).with(animY).with(animMicroX).with(animMicroY).with(animAlphaPanel).with(animAlphaMicro);
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (pressVoiceRecFragment?.dialog?.isShowing == true) {
                    hide()
                } else {
                    show()
                }
                pressVoiceRecFragment = null
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animatorSet.start()
    }

    private fun hide() {
        fl_voice.gone()
        tv_tips.gone()
    }

    fun show() {
        fl_voice.alpha = 1f
        iv_icon_micro.alpha = 1f
        fl_voice.scaleX = 1f
        iv_icon_micro.scaleX = 1f
        fl_voice.scaleY = 1f
        iv_icon_micro.scaleY = 1f

        fl_voice.visible()
        tv_tips.visible()
    }


    /**
     * Recorder tick: stores the elapsed time; reaching MAX_RECORD_TIME stops as a tap would,
     * otherwise the recording UI is refreshed.
     */
    override fun call(time: Long) {
        recordedTime = time
        if (time >= MAX_RECORD_TIME) {
            recordAutoStop()
        } else {
            viewRecordStart()
        }

    }


    private fun recordAutoStop() {
        // stopRecording returning true means the recording is discarded and the panel resets;
        // otherwise duration and path are read from the recorder.
        if (stopRecording(activity!!)) {
            recordStop()
        } else {

            recordedTime = mRecorder?.getTimeInterval() ?: 0L
            audioFilePath = SDCacheHelper.getInstance().getVoicePath() + "/" + mRecorder?.getFilePath()
            // Durations below 1 are rejected with a toast instead of showing the result view.
            if (recordedTime < 1) {
                ToastUtil.showShort(R.string.chat_audio_too_short)
                recordStop()
            } else {
                animRecordEnd()
            }
        }
    }

    /**
     * Animates ll_result from its current width to the width for recordedTime, fades waves and
     * progress out over a quarter of DURATION and fades the static wave and ll_result in over
     * three quarters, all starting together; for a 400 ms DURATION that is 100 and 300 ms.
     */
    private fun animRecordEnd() {

        val fromw = IntArray(2)
        val tow = AudioView_V2161.getWidthByDuration(recordedTime, maxWidth)


        fl_voice.startAnimation(animationSet.apply {
            addAlphaOut(this)
        })

        ll_confirm.visible()
        ll_confirm.startAnimation(animationSet.apply {
            addAlphaIn(this)
            addSelfYTranslate(this, 1f, 0f)
        })



        tv_tips.invisible()

        tv_duration.text = VoiceDurationHelper.formatDuration(recordedTime)
        tv_duration.textSize = 14f
        tv_duration.startAnimation(animationSet.apply {
            addAnimation(AlphaAnimation(1f, 0.3f))
        })


        ll_result.visible()

        // Weak references let the update listeners skip views that are gone if the fragment is
        // torn down mid-animation.
        val variableLL: WeakReference<ConstraintLayout> = WeakReference(ll_result)

        fromw[0] = ll_result.width
        fromw[1] = tow
        val va = ValueAnimator.ofInt(*fromw)
        va.addUpdateListener { valueAnimator ->
            val currentValue = valueAnimator.animatedValue as Int
            variableLL.get()?.apply {
                val params = getLayoutParams()
                if (params == null) {
                    return@addUpdateListener
                }
                params.width = currentValue
                variableLL.get()?.apply {
                    setLayoutParams(params)
                }
            }
        }

        va.duration = AnimConstants.DURATION



        iv_gif_wave_left.stopAnim()
        iv_gif_wave_right.stopAnim()


        val variableIV = WeakReference(iv_gif_wave_left)
        val variableIV2 = WeakReference(iv_gif_wave_right)

        val variableWLL = WeakReference(ll_progress)
        val variableRLL = WeakReference(ll_result)
        val variableSeekBar = WeakReference(iv_voice_static_wave)
        val fadeOutAnim = ValueAnimator.ofFloat(1f, 0f)
        fadeOutAnim.addUpdateListener { valueAnimator ->
            val currentvAlpha = valueAnimator.animatedValue as Float
            variableIV.get()?.apply {
                alpha = currentvAlpha
                invalidate()
            }
            variableIV2.get()?.apply {
                alpha = currentvAlpha
                invalidate()
            }
            variableWLL.get()?.apply {
                alpha = currentvAlpha
                invalidate()
            }
        }
        fadeOutAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}

            // viewRecordStop shows ll_result, and the following line hides it again, so after the
            // fade-out ll_result ends up gone and the static wave visible.
            override fun onAnimationEnd(animator: Animator) {
                variableIV.get()?.gone()
                variableIV2.get()?.gone()
                variableWLL.get()?.gone()
                viewRecordStop()
                variableSeekBar.get()?.visible()
                variableRLL.get()?.gone()
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {}
        })
        fadeOutAnim.duration = AnimConstants.DURATION / 4


        val fadeInAnim = ValueAnimator.ofFloat(0f, 1f)
        fadeInAnim.addUpdateListener { valueAnimator ->
            val currentvAlpha = valueAnimator.animatedValue as Float
            variableSeekBar.get()?.apply {
                alpha = currentvAlpha
                invalidate()
            }
            variableRLL.get()?.apply {
                alpha = currentvAlpha
                invalidate()
            }
        }
        fadeInAnim.duration = AnimConstants.DURATION * 3 / 4

        val animatorSet = AnimatorSet()
        animatorSet
                .play(va)
                .with(fadeOutAnim)
                .with(fadeInAnim)
        animatorSet.start()

        // 展示播放控制
        iv_voice_play_control.startAnimation(animationSet.apply {
            // The play control is made visible inside the apply block, before its fade-in starts.
            addAlphaIn(this)
            iv_voice_play_control.visible()
        })

    }

    /**
     * Only sets up the send-voice button and rebuilds the pages so page 0 picks up the new
     * recordedTime.
     */
    private fun translateText() {

        viewConfirmOnlyVoice()
        vp_voice.adapter?.notifyDataSetChanged()

    }

    private fun viewConfirmOnlyVoice() {
        // The click sends first, then recordStop resets the panel; the values the send needs are
        // captured inside onlySendVoice.
        tv_confirm.setEnabled(true)
        tv_confirm.text = getString(R.string.im_send_voice)
        tv_confirm.setOnClickListener {
            onlySendVoice()
            recordStop()
        }
    }

    /**
     * Page 0 allows sending only when its EditText has text, a missing EditText counts as empty,
     * and every other page allows it.
     */
    private fun viewConfirmEnable() {
        var enable = when (vp_voice.getCurrentItem()) {
            POSITION_ONLY_TEXT -> {
                val editText = getChildEditText(vp_voice.getCurrentItem())
                editText?.getText()?.let {
                    it.isNotEmpty()
                }
                        ?: false
            }
            else -> {
                true
            }
        }

        tv_confirm.setEnabled(enable)
    }


    private fun onlySendVoice() {
        mSendTimeAfterAnim = recordedTime
        mSendTextAfterAnim = ""

        // When IMConfig.LOOKHE is set to an id other than the current user's, the fly-in is
        // skipped and the voice is sent at once.
        if (IMConfig.LOOKHE != null && IMConfig.LOOKHE != UserInfoUtils.getInstance().getUserId()) {
            onlySendVoiceInternal()
            setMostUse(vp_voice.getCurrentItem())
            return
        }

        // The fly-in path needs the voice-only page and a ChatActivity host; every other case
        // sends at once.
        if (vp_voice.getCurrentItem() == POSITION_ONLY_VOICE && mChatActivity != null) {
            val audioView = getAudioView(vp_voice.getCurrentItem())
            if (audioView != null) {
                audioView.getLocationOnScreen(mLocationInScreen)
                val parent: ViewGroup? = audioView.getParent() as? ViewGroup
                parent?.apply {
                    removeView(audioView)
                }
                mChatActivity?.findViewById<RelativeLayout>(R.id.rl_parent)?.apply {
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    // Keeps the view at the same screen height after reparenting, e.g. screen
                    // height 2000, top 1500 and view height 100 give a bottom margin of 400.
                    params.bottomMargin = DensityUtil.getScreenHeight(Utils.getContext()) - mLocationInScreen[1] - audioView.height
                    audioView.setLayoutParams(params)
                    addView(audioView)
                }
                // The placeholder is sized to the view's height; the actual send waits until
                // EventPlaceholderLocation reports where the placeholder landed.
                mChatActivity?.sendPlaceholder(audioView.height, true)
                mAnimAudioView = audioView
                setMostUse(vp_voice.getCurrentItem())
            }
        } else {
            onlySendVoiceInternal()
            setMostUse(vp_voice.getCurrentItem())
        }
    }

    /**
     * Sends only when the host is a ChatActivity or BaseGroupSendActivity and mRecorder is set,
     * using the captured duration and text with audioFilePath.
     */
    private fun onlySendVoiceInternal() {
        KeyBoardUtils.hideSoftInput(activity)

        val activity = activity
        if (activity is ChatActivity && mRecorder != null) {
            activity.sendVoice(mSendTimeAfterAnim, audioFilePath, mSendTextAfterAnim)
        } else if (activity is BaseGroupSendActivity && mRecorder != null) {
            activity.sendVoice(mSendTimeAfterAnim, audioFilePath, mSendTextAfterAnim)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RtcStarer.removeRtcLifecycleCallback(this)
        EventBusUtils.unregister(this)
        // Stops a recording still running when the view goes away.
        mRecorder?.apply {
            if (isRecordding()) {
                stopRecording(activity!!)
            }
        }

    }

    private fun isRecording(): Boolean {
        return mChatActivity == null || mChatActivity!!.isRecordingVoice()
    }

    /**
     * Only a ChatActivity host records the flag; other hosts ignore it.
     */
    private fun setRecording(recording: Boolean) {
        mChatActivity?.apply {
            setRecordingVoice(recording)
        }
    }

    /**
     * Checks run in order and stop at the first failure: the chat input must be in VoiceState, no
     * mute, group status ok, record permission granted, no RTC in progress.
     */
    private fun canRecord(): Boolean {
        containerActivity?.apply {
            val input = findViewById<WeChatInput>(R.id.chatInput)
            val mInputState = input?.mInputState
            if (mInputState !is VoiceState) return false
        }

        if (ProhibitionUtils.prohibition) return false //禁言

        if (!checkIsInGroup()) return false

        if (!PermissionHelper.requestRecordPermission()) return false

        if (RtcStarer.checkIsInRtc()) return false

        return true
    }

    /**
     * Hosts other than ChatActivity always pass.
     */
    private fun checkIsInGroup(): Boolean {
        return if (activity is ChatActivity) (activity as ChatActivity).checkGroupStatus() else true
    }


    //***********************禁言和权限控制-----------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRecordShutDown) {

        // Any running recording is reset first; then a full mute takes precedence over a member
        // mute, and the input mode is set on whichever host fields are present.
        shutDown()

        if (event.shutUp) {//被全部禁言
            containerActivity?.apply {
                val input = findViewById<WeChatInput>(R.id.chatInput)
                if (input != null) input.setInputMode(ShutUpState())
            }
            mBaseActivity?.apply {
                val input = findViewById<WeChatInput>(R.id.chatInput)
                if (input != null) input.setInputMode(ShutUpState())
            }
        } else if (event.memberShutUp) {
            containerActivity?.apply {
                val input = findViewById<WeChatInput>(R.id.chatInput)
                if (input != null) input.setInputMode(ShutUpMemberState())
            }
            mBaseActivity?.apply {
                val input = findViewById<WeChatInput>(R.id.chatInput)
                if (input != null) input.setInputMode(ShutUpMemberState())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventPlaceholderLocation) {
        // Same user check as onlySendVoice, so a view lifted for the other path is never waiting
        // here.
        if (IMConfig.LOOKHE != null && IMConfig.LOOKHE != UserInfoUtils.getInstance().getUserId())
            return

        // An invalid coordinate sends immediately without animation; otherwise the view moves onto
        // the placeholder while resizing to the bubble width.
        if (mAnimAudioView != null) {
            if (event.locationInScreen[0] == PlaceholderMessage.POSITION_INVALID ||
                    event.locationInScreen[1] == PlaceholderMessage.POSITION_INVALID) {
                audioViewRemoveParentThenSend(mAnimAudioView!!)
            } else {
                val audioView = mAnimAudioView

                val fromLocation = IntArray(2)
                audioView!!.getLocationOnScreen(fromLocation)
                // The start x is taken at the view's right edge.
                fromLocation[0] += audioView.width

                audioView.setBackgroundResource(R.drawable.chat_to_bubble_def)

                val fromw = IntArray(2)
                val tow = AudioView_V2161.getWidthByDuration(mSendTimeAfterAnim, VoiceMessage216.maxWidth)

                val variableVoice = WeakReference<AudioView_V2161>(audioView)
                fromw[0] = audioView.width
                fromw[1] = tow
                val va = ValueAnimator.ofInt(*fromw)
                va.addUpdateListener { valueAnimator ->
                    val currentV = valueAnimator.animatedValue as Int
                    val audioView = variableVoice.get() ?: return@addUpdateListener
                    val params = audioView.layoutParams
                    params.width = currentV
                    audioView.layoutParams = params
                }

                // E.g. left 100 and width 300 give a start of 400; with target 700 and tow 200 the
                // shift is 700 - 400 + (300 - 200) / 2 = 350.
                val objectX = ObjectAnimator.ofFloat(audioView, "translationX",
                        0f, (event.locationInScreen[0] - fromLocation[0] + (audioView.width - tow) / 2).toFloat())
                val objectY = ObjectAnimator.ofFloat(audioView, "translationY",
                        0f, (event.locationInScreen[1] - fromLocation[1]).toFloat())

                val animatorSet = AnimConstants.animatorSet
                animatorSet.play(objectX).with(objectY).with(va)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The captured local is used because mAnimAudioView is already cleared by
                        // the time the animation ends.
                        audioViewRemoveParentThenSend(audioView!!)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                animatorSet.start()
            }
        }
        // Cleared on every path so the next event cannot resend the same view.
        mAnimAudioView = null
    }


    /**
     * Detaches the flying view from rl_parent, then sends with the captured values.
     */
    private fun audioViewRemoveParentThenSend(audioView: AudioView_V2161) {
        val parent = audioView.getParent()
        parent?.run {
            (this as? ViewGroup)?.removeView(audioView)
        }

        onlySendVoiceInternal()
    }

    /**
     * Acts only while the fragment is flagged visible to the user, resetting the UI before telling
     * the recorder to stop.
     */
    private fun shutDown() {
        val userVisibleHint: Boolean = this.userVisibleHint
        if (userVisibleHint) {
            viewRestoreParent()
            viewInit()
            stopRecording(activity!!, false, true)
        }
    }


    /**
     * Only tap-started recordings clear long-clickable, so only those are stopped and processed
     * when a call starts.
     */
    override fun onRtcStart() {
        if(!fl_voice.isLongClickable){
            recordAutoStop()
        }
    }

    override fun onRtcEnd() {
    }


    /**
     * Stored in the "click_voice_way" preferences under a key per user id, so each account keeps
     * its own choice.
     */
    private fun setMostUse(checkedPosition: Int) {
        SPUtils.put("click_voice_way", "most_use_" + UserInfoUtils.getInstance().getUserId(), checkedPosition)
    }

    /**
     * Falls back to page 1 when this user has no stored choice.
     */
    private fun getMostUse(): Int {
        return SPUtils.get("click_voice_way",
                "most_use_" + UserInfoUtils.getInstance().getUserId(),
                1)
    }

}
