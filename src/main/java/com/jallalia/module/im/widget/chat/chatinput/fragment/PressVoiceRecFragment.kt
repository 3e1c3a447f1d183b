/*
 * Runs a full-screen dialog overlay for press-and-hold voice recording on ChatActivity and
 * BaseGroupSendActivity hosts. Before recording starts, a pre-start touch listener on the host
 * closes the overlay if the finger lifts early. When the entry animation ends, the recorder starts
 * and this fragment takes over as the host's touch listener. Horizontal finger movement switches
 * recordState between recording and cancel, and each switch plays a paired leave and press
 * animation. Release, the time limit, going to the background, a shutdown event or a call on the
 * group-send screen all end recording through recordAutoStop, which deletes the file, sends it at
 * once, or first flies a bubble to a chat placeholder.
 */
package com.jallalia.module.im.widget.chat.chatinput.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment

import com.jallalia.im.basic.event.EventPlaceholderLocation
import com.jallalia.im.basic.event.EventRecordShutDown
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.constants.AnimConstants
import com.jallalia.lib.widget.constants.addAlphaIn
import com.jallalia.lib.widget.constants.addAlphaOut
import com.jallalia.lib.widget.constants.addSelfYTranslate
import com.jallalia.module.im.R
import com.jallalia.module.im.model.PlaceholderMessage
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.ui.chat.BaseGroupSendActivity
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.IRecorder
import com.jallalia.module.im.utils.timeInterval
import com.jallalia.module.im.utils.filePath
import com.jallalia.module.im.utils.audioplay.AudioMgr
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.module.im.widget.waveview.WaveLineView
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.mars.xlog.Mloger

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.setTextColorResource

/**
 * Serves as the host activity's touch listener once recording has started, and as an RTC lifecycle
 * callback so a call can end the recording.
 */
class PressVoiceRecFragment : DialogFragment(), View.OnTouchListener, CommonRecorder,
    ICallProvider.RtcLifecycleCallback {

    /**
     * Last set started by animLeaveLeft or animLeaveRight. viewStartRecord returns early while it
     * runs, and moveLeft and recordAutoStop cancel it.
     */
    private var leaveAnimator: AnimatorSet? = null


    /**
     * Updated on every tick by call() and later overwritten with the recorder's timeInterval in
     * recordStop. It drives the countdown threshold and the timer text on the flying bubble.
     */
    private var recordedTime = 0L
    /**
     * Read only by viewTranslateSuccess, which displays it, and by onlySendText, which sends it
     * when it is not null or empty.
     */
    private var translateText: String? = null
    /**
     * Set in recordStop to the voice cache directory joined with the recorder's file name.
     */
    private var audioFilePath = ""

    /**
     * Hysteresis flag for onTouch. Once the finger passes a full edge of the press button, the
     * left and right thresholds widen from the inner half to the full button. The flag clears only
     * when the finger returns to the inner half.
     */
    private var isLeavedCenter: Boolean = false

    /**
     * The four widths below are pixels computed in onViewCreated. With a 1080 px screen at density
     * 3, bubbleMaxWidth = 1080 - 198 = 882, waveSize = (882 * 0.39).toInt() = 343, selectSize =
     * 240 and centerRecordSize = 360.
     */
    private var selectSize = 0
    private var centerRecordSize = 0
    private var bubbleMaxWidth = 0
    private var waveSize = 0


    /**
     * Values of recordState. Cancel means the finger is left of the press button; any state other
     * than recording or cancel goes through animLeaveRight when the finger returns to the center.
     */
    val STATE_RECORDING = 0
    val STATE_MOVE_TO_CANCEL = 1
    val STATE_MOVE_TO_TRANSLATE = 2

    /**
     * Last set started by animPressLeft or animPressRight. Leave animations cancel it first, so
     * its width and translation updates stop before the reverse animation writes the same
     * properties.
     */
    private var pressAnimator: AnimatorSet? = null
    override var mRecorder: IRecorder? = null

    //是否手动按下录音按钮
    private var isTouched = false

    //是否已经关闭
    private var isDismissed = false

    /**
     * Every gesture starts in the recording state; moveLeft and moveCenter are the only gesture
     * paths that change it.
     */
    private var recordState = STATE_RECORDING

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The no-title feature has to be requested before the dialog's content view is set, which
        // is why it happens here rather than in onActivityCreated.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_press_voice_rec, container, false)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered as early as possible, so a finger lift that happens before the view is drawn
        // still closes the overlay.
        addPreStartListener(context)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //设置背景透明,消除白色边角和阴影

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Stretches the window to full screen so the overlay's coordinates line up with the host
        // screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    /**
     * 在Activity上注册触摸监听，手指已经抬起时直接关闭
     */
    private fun addPreStartListener(context: Context?) {
        // A null context registers nothing. A host that is neither activity type also registers
        // nothing, so only a later dismiss path can close the overlay.
        context ?: return
        when (context) {
            is ChatActivity -> {
                // If the finger is already up, the overlay closes at once and the listener is
                // never added.
                if (context.isFingerActionUp) {
                    dismissRec()
                    return
                }
                context.addTouchListener(onPreStartListener)
            }
            is BaseGroupSendActivity -> {
                if (context.isFingerActionUp) {
                    dismissRec()
                    return
                }
                context.addTouchListener(onPreStartListener)
            }
        }

    }

    /**
     * Mirrors addPreStartListener for whichever host type the fragment is attached to. When there
     * is no activity, nothing happens.
     */
    private fun removePreStartListener() {
        activity ?: return
        when (activity) {
            is ChatActivity -> (activity as ChatActivity).removeTouchListener(onPreStartListener)

            is BaseGroupSendActivity -> (activity as BaseGroupSendActivity).removeTouchListener(
                onPreStartListener
            )

        }
    }

    /**
     * 录音开始前手指抬起或取消时关闭浮层
     */
    private val onPreStartListener = View.OnTouchListener { _, event ->
        when (event?.action) {
            // Up or cancel before recording starts removes this listener and closes the overlay
            // without touching the recorder.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                removePreStartListener()
                dismissRec()
            }
        }
        // Reports every event as consumed, including moves.
        true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeRtcLifecycleCallback in onDestroyView.
        RtcStarer.addRtcLifecycleCallback(this)
        //禁止拦截按钮事件
        requireView().findViewById<View>(R.id.pressRecLayer).isEnabled = false
        requireView().findViewById<View>(R.id.pressRecLayer).isClickable = false

        // Starts the entry animation on the first pre-draw pass, when the views have been
        // measured. The listener removes itself so the animation runs once, and returning true
        // lets that frame draw.
        requireView().findViewById<ImageView>(R.id.iv_press_control).viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                animPressStart()
                requireView().findViewById<ImageView>(R.id.iv_press_control).viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }

        })
        selectSize = DensityUtil.dp2px(requireContext(), 80)
        centerRecordSize = DensityUtil.dp2px(requireContext(), 120)
        val screenWidth = DensityUtil.getScreenWidth(requireContext())
        bubbleMaxWidth = screenWidth - DensityUtil.dp2px(requireContext(), 66)

        // The container starts at waveSize. Because waveSize is 39% of bubbleMaxWidth, the
        // coerceAtMost cap only matters if bubbleMaxWidth is negative.
        waveSize = (bubbleMaxWidth * 0.39f).toInt()
        requireView().findViewById<ConstraintLayout>(R.id.ll_content).layoutParams.width =
            waveSize.coerceAtMost(bubbleMaxWidth)

        // Paired with EventBusUtils.unregister in onDetach, not in onDestroyView.
        EventBusUtils.register(this)
    }


    override fun onDestroyView() {
        RtcStarer.removeRtcLifecycleCallback(this)
        super.onDestroyView()
    }


    /**
     * Entry animation: the press button grows to 1.2x and fades in, the side icons grow from 0.4x,
     * and the container grows from 0.2x while rising 100dp into place. All 13 animators run
     * together.
     */
    private fun animPressStart() {
        requireView().findViewById<ImageView>(R.id.iv_press_control).isSelected = true

        val btnScaleX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_press_control), "scaleX", 1f, 1.2f)
        val btnScaleY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_press_control), "scaleY", 1f, 1.2f)
        val btnAlpha = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_press_control), "alpha", 0f, 1f)
        val loosenScaleX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "scaleX", 0.4f, 1f)
        val loosenScaleY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "scaleY", 0.4f, 1f)
        val loosenAlpha = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "alpha", 0f, 1f)
        val translateScaleX = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "scaleX", 0.4f, 1f)
        val translateScaleY = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "scaleY", 0.4f, 1f)
        val translateAlpha = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "alpha", 0f, 1f)
        val containerScaleX = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.ll_content), "scaleX", 0.2f, 1f)
        val containerScaleY = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.ll_content), "scaleY", 0.2f, 1f)
        val containerAlpha = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.ll_content), "alpha", 0f, 1f)
        val containerTranslateY = ObjectAnimator.ofFloat(
            requireView().findViewById<ConstraintLayout>(R.id.ll_content),
            "translationY",
            DensityUtil.dp2px(requireContext(), 100).toFloat(),
            0f
        )

        val animatorSet = AnimConstants.animatorSet
        animatorSet.play(btnScaleX).with(btnScaleY).with(btnAlpha).with(loosenScaleX).with(loosenScaleY).with(loosenAlpha).with(
            translateScaleX
        ).with(translateScaleY).with(translateAlpha).with(containerScaleX).with(containerScaleY).with(containerAlpha).with(containerTranslateY)


        animatorSet.duration = AnimConstants.DURATION_SHORT
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Proceeds only if the dialog is still showing, since the pre-start listener may have
            // closed it during the animation. The pre-start listener is removed before this
            // fragment is added, so the next finger lift reaches onTouch and recordAutoStop
            // instead of a plain dismiss. isTouched marks that recording is live, which onStop
            // relies on.
            override fun onAnimationEnd(animation: Animator) {
                //进入录音状态
                dialog?.let {
                    if (it.isShowing) {
                        when (this@PressVoiceRecFragment.activity) {
                            is ChatActivity -> {
                                removePreStartListener()
                                initRecorder()
                                isTouched = true

                                (this@PressVoiceRecFragment.activity as ChatActivity).addTouchListener(
                                    this@PressVoiceRecFragment
                                )
                                viewStartRecord()
                            }
                            is BaseGroupSendActivity -> {
                                removePreStartListener()
                                initRecorder()
                                isTouched = true
                                (this@PressVoiceRecFragment.activity as BaseGroupSendActivity).addTouchListener(
                                    this@PressVoiceRecFragment
                                )
                                viewStartRecord()
                            }
                        }
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.start()
    }

    /**
     * Return-to-center feedback: the press button grows to 1.2x, the countdown text hides, and the
     * "loosen to send" label slides in.
     */
    private fun animPressCenter() {
        requireView().findViewById<ImageView>(R.id.iv_press_control).isSelected = true
        val btnScaleX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_press_control), "scaleX", 1f, 1.2f)
        val btnScaleY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_press_control), "scaleY", 1f, 1.2f)

        requireView().findViewById<TextView>(R.id.tv_translate_txt).gone()

        requireView().findViewById<TextView>(R.id.tv_loosen_to_send).let {
            it.visible()
            val animationSet = AnimConstants.animationSet
            animationSet.addAlphaIn()
            animationSet.addSelfYTranslate(1f, 0f)
            it.startAnimation(animationSet)
        }
        val animatorSet = AnimConstants.animatorSet
        animatorSet.play(btnScaleX).with(btnScaleY)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {

                dialog?.let {
                    // Redraws the recording view only if the finger has not moved away again while
                    // the animation ran.
                    if (it.isShowing && recordState == STATE_RECORDING) {
                        viewStartRecord()
                    }
                }

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.start()
    }

    /**
     * Reverses the center press: the button returns to 1x and the send label slides out. No end
     * listener is attached.
     */
    private fun animLeaveCenter() {
        val btnScaleX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_press_control), "scaleX", 1.2f, 1f)
        val btnScaleY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_press_control), "scaleY", 1.2f, 1f)
        requireView().findViewById<TextView>(R.id.tv_loosen_to_send).let {
            val animationSet = AnimConstants.animationSet
            animationSet.addAlphaOut()
            animationSet.addSelfYTranslate(0f, 1f)
            it.startAnimation(animationSet)
        }
        val animatorSet = AnimConstants.animatorSet
        animatorSet.play(btnScaleX).with(btnScaleY)
        animatorSet.start()
    }

    /**
     * Cancel-target feedback: the loosen icon grows and turns 180 degrees. The container slides
     * left by 86dp plus half the icon's width and narrows from waveSize to selectSize. For
     * example, at density 3 with a 150 px icon, translationX goes to -(258 + 75) = -333.
     */
    private fun animPressLeft() {
        requireView().findViewById<ImageView>(R.id.iv_loosen).isSelected = true

        requireView().findViewById<TextView>(R.id.tv_loosen).visible()
        val animationSet = AnimConstants.animationSet
        animationSet.addAlphaIn()
        animationSet.addSelfYTranslate(1f, 0f)
        requireView().findViewById<TextView>(R.id.tv_loosen).startAnimation(animationSet)
        val loosenScaleX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "scaleX", 1f, 1.2f)
        val loosenScaleY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "scaleY", 1f, 1.2f)
        val loosenRotation = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "rotation", 0f, 180f)
        val loosenAlpha = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "alpha", 0.6f, 1f)
        val containerTranslateX = ObjectAnimator.ofFloat(
            requireView().findViewById<ConstraintLayout>(R.id.ll_content), "translationX", 0f,
            -(DensityUtil.dp2px(requireContext(), 86) + requireView().findViewById<ImageView>(R.id.iv_loosen).width
                .toFloat() * 1f / 2)
        )
        // The update listeners reach the container only through weak references, so a running
        // animator does not keep a strong reference to the view.
        val containerRef = WeakReference(requireView().findViewById<ConstraintLayout>(R.id.ll_content))
        val containerWidthAnim = ValueAnimator.ofInt(waveSize, selectSize)

        containerWidthAnim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            containerRef.get()?.layoutParams?.let {
                it.width = value
                // Assigning layoutParams again is what makes the view lay out with the new width;
                // changing the width field alone does not trigger a layout.
                containerRef.get()?.layoutParams = it
            }
        }
        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).visible()
        requireView().findViewById<TextView>(R.id.tv_translate_txt).gone()
        // The wave animation is stopped during the transition; viewCancelRecord restarts it.
        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).stopAnim()

        //录音颜色变化
        val recordRef = WeakReference(requireView().findViewById<WaveLineView>(R.id.iv_rec_wave))
        requireView().findViewById<ConstraintLayout>(R.id.ll_content).setBackgroundResource(R.drawable.rect_b5ecd5_round4)
        val colorAnim = AnimConstants.animatorSet
        pressAnimator = colorAnim
        val set0 = colorAnim.play(loosenScaleX)
            .with(loosenScaleY)
            .with(loosenRotation)
            .with(loosenAlpha)
            .with(containerTranslateX)
            .with(containerWidthAnim)

        // Fades the wave line from green to white over the same duration, matching the white line
        // that viewCancelRecord sets.
        set0.with(ValueAnimator.ofArgb(ContextCompat.getColor(requireContext(), R.color.green_284057), ContextCompat.getColor(requireContext(), R.color.white)).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                recordRef.get()?.setLineColor(value)
                recordRef.get()?.invalidate()
            }
        })
        colorAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                dialog?.let {
                    // Switches to the static cancel look only if the state is still cancel when
                    // the animation ends.
                    if (it.isShowing && recordState == STATE_MOVE_TO_CANCEL) {
                        viewCancelRecord()
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        colorAnim.start()
    }

    /**
     * Undoes animPressLeft. The translation starts from the container's current translationX, so
     * an interrupted press animation reverses from where it stopped.
     */
    private fun animLeaveLeft() {
        val animationSet = AnimConstants.animationSet
        animationSet.addAlphaOut()
        animationSet.addSelfYTranslate(0f, 1f)
        requireView().findViewById<TextView>(R.id.tv_loosen).startAnimation(animationSet)
        val loosenScaleX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "scaleX", 1.2f, 1f)
        val loosenScaleY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "scaleY", 1.2f, 1f)
        val loosenRotation = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "rotation", 180f, 0f)
        val loosenAlpha = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_loosen), "alpha", 1f, 0.6f)
        val containerTranslateX = ObjectAnimator.ofFloat(
            requireView().findViewById<ConstraintLayout>(R.id.ll_content), "translationX",
            requireView().findViewById<ConstraintLayout>(R.id.ll_content).translationX, 0f
        )
        val containerRef = WeakReference(requireView().findViewById<ConstraintLayout>(R.id.ll_content))

        val containerWidthAnim = ValueAnimator.ofInt(selectSize, waveSize)

        containerWidthAnim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            containerRef.get()?.layoutParams?.let {
                it.width = value
                containerRef.get()?.layoutParams = it
            }
        }
        val recordRef = WeakReference(requireView().findViewById<WaveLineView>(R.id.iv_rec_wave))

        // Cancels the press set first, so both sets do not write the container's width and
        // translation at once.
        pressAnimator?.run {
            this.cancel()
        }
        val colorAnim = AnimConstants.animatorSet
        // Recorded so viewStartRecord skips its redraw until this reverse animation has finished.
        leaveAnimator = colorAnim
        val set0 = colorAnim.play(loosenScaleX)
            .with(loosenScaleY)
            .with(loosenRotation)
            .with(loosenAlpha)
            .with(containerTranslateX)
            .with(containerWidthAnim)

        set0.with(
            ValueAnimator.ofArgb(
                ContextCompat.getColor(requireContext(), R.color.white),
                ContextCompat.getColor(requireContext(), R.color.green_284057)
            ).apply {
                addUpdateListener {
                    val value = it.animatedValue as Int
                    recordRef.get()?.setLineColor(value)
                    recordRef.get()?.invalidate()
                }
            })
        colorAnim.start()
    }

    /**
     * Translate-target feedback: the translate label grows and brightens, and the tips text slides
     * in. The container widens from waveSize to bubbleMaxWidth.
     */
    private fun animPressRight() {
        requireView().findViewById<TextView>(R.id.iv_translate_text).isSelected = true
        requireView().findViewById<TextView>(R.id.tv_translate_tips).visible()
        val animationSet = AnimConstants.animationSet
        animationSet.addAlphaIn()
        animationSet.addSelfYTranslate(1f, 0f)
        requireView().findViewById<TextView>(R.id.tv_translate_tips).startAnimation(animationSet)
        val translateScaleX = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "scaleX", 1f, 1.2f)
        val translateScaleY = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "scaleY", 1f, 1.2f)
        val translateAlpha = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "alpha", 0.6f, 1f)

        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).setLineColor(ContextCompat.getColor(requireContext(), R.color.green_284057))
        requireView().findViewById<TextView>(R.id.tv_translate_txt).gone()
        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).visible()
        val layoutParams = requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).layoutParams
        (layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // A value of -1 detaches the wave from tv_translate_txt, and the margin positions it
            // instead. For example, with waveSize 343 at density 3, marginEnd = 171 - 135 = 36 px.
            // viewStartRecord restores the original constraint.
            it.startToEnd = -1
            it.marginEnd = waveSize / 2 - DensityUtil.dp2px(requireContext(), 45)
        }

        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).layoutParams = layoutParams
        val containerRef = WeakReference(requireView().findViewById<ConstraintLayout>(R.id.ll_content))
        val wave2Bounds = ValueAnimator.ofInt(waveSize, bubbleMaxWidth)

        wave2Bounds.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            containerRef.get()?.layoutParams?.let {
                it.width = value
                containerRef.get()?.layoutParams = it
            }
        }

        val colorAnim = AnimConstants.animatorSet
        pressAnimator = colorAnim
        colorAnim.play(translateScaleX)
            .with(translateScaleY)
            .with(translateAlpha)
            .with(wave2Bounds)

        colorAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        colorAnim.start()
    }

    /**
     * Undoes animPressRight. It hides the tips and countdown text and narrows the container from
     * bubbleMaxWidth back to waveSize.
     */
    private fun animLeaveRight() {
        val animationSet = AnimConstants.animationSet
        animationSet.addAlphaOut()
        animationSet.addSelfYTranslate(0f, 1f)
        requireView().findViewById<TextView>(R.id.tv_translate_tips).startAnimation(animationSet)
        requireView().findViewById<TextView>(R.id.tv_translate_txt).gone()
        val translateScaleX = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "scaleX", 1.2f, 1f)
        val translateScaleY = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "scaleY", 1.2f, 1f)
        val translateAlpha = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.iv_translate_text), "alpha", 1f, 0.6f)

        val containerRef = WeakReference(requireView().findViewById<ConstraintLayout>(R.id.ll_content))
        val wave2Bounds = ValueAnimator.ofInt(bubbleMaxWidth, waveSize)

        wave2Bounds.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            containerRef.get()?.layoutParams?.let {
                it.width = value
                containerRef.get()?.layoutParams = it
            }
        }

        // Stops the widening press animation before the narrowing one starts.
        pressAnimator?.run {
            this.cancel()
        }
        val colorAnim = AnimConstants.animatorSet
        leaveAnimator = colorAnim
        colorAnim.play(translateScaleX)
            .with(translateScaleY)
            .with(translateAlpha)
            .with(wave2Bounds)

        colorAnim.start()
    }

    /**
     * Per-tick callback from the recorder with the elapsed time. In the cancel state the countdown
     * is not refreshed, but the time limit still applies.
     */
    override fun call(time: Long) {
        recordedTime = time
        val maxTime = MAX_RECORD_TIME
        // With a limit of M, the countdown is refreshed each tick from M - 10 up to M - 1.
        // viewStartRecord shows the countdown once recordedTime reaches M - 10. For example, with
        // M = 60 the countdown appears at 50 and is refreshed from 50 to 59.
        val tips = maxTime - 10
        if (time < maxTime && tips <= time) {
            //最后几秒显示倒计时
            if (recordState == STATE_RECORDING) {
                viewStartRecord()
            }
        }
        //如果录音时间达到最大限制，直接发送录音
        if (time >= maxTime) {
            // Reaching the limit stops recording with isOutTime = true. Even in the cancel state
            // the file is kept and sent, not deleted.
            recordAutoStop(true)
        }
    }

    private fun initRecorder() {
        // The small floating window is removed while recording; onDetach brings it back through
        // initFloat.
        FloatWindowManager.removeSmallWindow()
        AudioMgr.getInstance().requestAudioFocus()
        init(requireActivity())
    }

    /**
     * isOutTime：为true时即使处于取消状态也不删除录音
     */
    private fun recordAutoStop(isOutTime: Boolean) {
        // Removing the touch listener first stops any later move or up events from acting on a
        // recording that has already stopped.
        if (activity is ChatActivity) {
            (activity as ChatActivity).removeTouchListener(this)
            isTouched = false
        } else if (activity is BaseGroupSendActivity) {
            (activity as BaseGroupSendActivity).removeTouchListener(this)
            isTouched = false

        }
        val stopResult = stopRecording(requireActivity())
        Mloger.e("----------stopRecording==>$stopResult")
        // When stopRecording reports true, the overlay only closes; nothing is sent or deleted
        // here.
        if (stopResult) {
            dismissRec()
        } else {
            // Running animations are cancelled so their end listeners cannot redraw the view
            // during the send or delete path.
            pressAnimator?.run {
                this.cancel()
            }
            leaveAnimator?.run {
                this.cancel()
            }
            // Only a release in the cancel state deletes the recording. A timeout or background
            // stop (isOutTime) falls through to recordStop and sends it.
            if (recordState == STATE_MOVE_TO_CANCEL && !isOutTime) {
                deleteFileAndDismiss()
            } else {
                recordStop(recordState, isOutTime)
            }
        }
    }

    private fun deleteFileAndDismiss() {
        Mloger.d("File: ${SDCacheHelper.getInstance().voicePath}/${mRecorder?.filePath}")
        // Uses the same voice directory and file name as the send paths, so the file deleted is
        // the one that would have been sent.
        FileUtils.deleteFile("${SDCacheHelper.getInstance().voicePath}/${mRecorder?.filePath}")
        dismissRec()
    }

    /**
     * 关闭提示浮层
     */
    private fun dismissRec() {
        // dismiss() is skipped after the state has been saved, because a fragment transaction at
        // that point throws. isDismissed is still set, so onStart can finish the dismissal once
        // the fragment is visible again.
        if (!isStateSaved) {
            dismiss()
        }
        isDismissed = true
    }

    private fun recordStop(recordState: Int, isOutTime: Boolean) {
        // A missing recorder counts as 0, so it is treated like a recording that is too short: a
        // toast is shown and nothing is sent.
        if ((mRecorder?.timeInterval ?: 0L) < 1) {
            ToastUtil.showShort(R.string.chat_audio_too_short)
            dismissRec()
            return
        }
        recordedTime = mRecorder?.timeInterval ?: 0L

        audioFilePath = "${SDCacheHelper.getInstance().voicePath}/${mRecorder?.filePath}"

        // A cancel state only reaches here with isOutTime true, and it sends the voice without the
        // placeholder animation.
        if (recordState == STATE_MOVE_TO_CANCEL) {
            onlySendVoice()
        } else if (recordState == STATE_RECORDING) {
            // LOOKHE不是当前用户时不做占位动画
            if (IMConfig.LOOKHE != null) {
                // When IMConfig.LOOKHE is set to someone other than the current user, the voice is
                // sent directly and no placeholder animation is played.
                if (IMConfig.LOOKHE != UserInfoUtils.getInstance().getUserId()) {
                    onlySendVoice()
                    return
                }
            }

            // Only a ChatActivity host gets the placeholder flight; other hosts send directly.
            if (context is ChatActivity) {
                animBeforeSendVoice()
            } else {
                onlySendVoice()
            }
        } else if (recordState == STATE_MOVE_TO_TRANSLATE) {
            onlySendVoice()
        }
    }

    /**
     * Reduces the container to just the wave at waveSize width, then asks the chat screen for a
     * 50dp placeholder. The flight toward it and the actual send happen in the
     * EventPlaceholderLocation handler.
     */
    private fun animBeforeSendVoice() {
        val childCount = requireView().findViewById<ConstraintLayout>(R.id.ll_content).childCount
        for (index in 0 until childCount) {
            val child = requireView().findViewById<ConstraintLayout>(R.id.ll_content).getChildAt(index)
            child.gone()
        }
        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).visible()
        requireView().findViewById<ConstraintLayout>(R.id.ll_content).layoutParams.width = waveSize
        if (this.context is ChatActivity) {
            (this.context as ChatActivity).sendPlaceholder(DensityUtil.dp2px(this.context as ChatActivity, 50), false)
        }

    }

    private fun onlySendVoice() {
        // Sends the duration, the full cached file path and an empty third argument. When there is
        // no recorder or the host is another type, nothing is sent, but the overlay still closes.
        if (activity is ChatActivity && mRecorder != null) {
            (activity as ChatActivity).sendVoice(
                mRecorder!!.timeInterval,
                SDCacheHelper.getInstance().voicePath + "/" + mRecorder?.filePath, ""
            )
        } else if (activity is BaseGroupSendActivity && mRecorder != null) {
            (activity as BaseGroupSendActivity).sendVoice(
                mRecorder!!.timeInterval,
                SDCacheHelper.getInstance().voicePath + "/" + mRecorder?.filePath, ""
            )

        }
        dismissRec()
    }

    /**
     * Flies the recording container toward the placeholder's screen position, fading it into a
     * bubble, and sends the voice when the flight ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventPlaceholderLocation) {
        //不是我的时候，不发占位
        if (IMConfig.LOOKHE != null) {
            if (IMConfig.LOOKHE != UserInfoUtils.getInstance().getUserId()) {
                onlySendVoice()
                dismissRec()
                return
            }
        }
        // If either coordinate is POSITION_INVALID there is nowhere to fly, so the voice is sent
        // directly.
        if (event.locationInScreen[0] == PlaceholderMessage.POSITION_INVALID
            || event.locationInScreen[1] == PlaceholderMessage.POSITION_INVALID
        ) {
            onlySendVoice()
            dismissRec()
            return
        }
        val destLocation = IntArray(2)
        //录音浮层在屏幕上的位置
        requireView().findViewById<ConstraintLayout>(R.id.ll_content).getLocationOnScreen(destLocation)
        //取浮层的右侧边界
        destLocation[0] = destLocation[0] + requireView().findViewById<ConstraintLayout>(R.id.ll_content).width
        requireView().findViewById<TextView>(R.id.tv_timer).text = "${recordedTime}\""
        requireView().findViewById<LinearLayout>(R.id.ll_anim_bubble).visible()

        //气泡大小要按照转换后的语音消息进行转换
        val finalWidth = AudioView_V2161.getWidthByDuration(recordedTime, VoiceMessage216.maxWidth)
        val finalHeight = DensityUtil.dp2px(Utils.getContext(), 50)
        val widthAnim = ValueAnimator.ofInt(requireView().findViewById<ConstraintLayout>(R.id.ll_content).width, finalWidth)
        val containerRef = WeakReference(requireView().findViewById<ConstraintLayout>(R.id.ll_content))
        widthAnim.addUpdateListener {
            val value = it.animatedValue as Int
            val layoutParams = containerRef.get()?.layoutParams ?: return@addUpdateListener
            layoutParams.width = value
            containerRef.get()?.layoutParams = layoutParams
        }

        val heightAnim = ValueAnimator.ofInt(requireView().findViewById<ConstraintLayout>(R.id.ll_content).height, finalHeight)

        heightAnim.addUpdateListener {
            val value = it.animatedValue as Int
            val layoutParams = containerRef.get()?.layoutParams ?: return@addUpdateListener
            layoutParams.height = value
            containerRef.get()?.layoutParams = layoutParams
        }
        // Moves by the placeholder x minus the container's right edge, plus half the width shrink.
        // For example, with a placeholder x of 900, a container left of 100, width 343 and a final
        // width of 300, the target is 900 - 443 + 21 = 478.
        val translateAnimX = ObjectAnimator.ofFloat(
            requireView().findViewById<ConstraintLayout>(R.id.ll_content),
            "translationX",
            0f,
            (event.locationInScreen[0] - destLocation[0] + (requireView().findViewById<ConstraintLayout>(R.id.ll_content).width - finalWidth) / 2).toFloat()
        )
        // Moves by the placeholder y minus the container top, minus the height shrink. For
        // example, with a placeholder y of 1200, a top of 1500, height 180 and a final height of
        // 150, the target is -300 - 30 = -330.
        val translateAnimY = ObjectAnimator.ofFloat(
            requireView().findViewById<ConstraintLayout>(R.id.ll_content), "translationY", 0f,
            (event.locationInScreen[1] - destLocation[1] - (requireView().findViewById<ConstraintLayout>(R.id.ll_content).height - finalHeight)).toFloat()
        )
        val bubbleTranslateAnimX = ObjectAnimator.ofFloat(
            requireView().findViewById<LinearLayout>(R.id.ll_anim_bubble),
            "translationX", 0f,
            (event.locationInScreen[0] - destLocation[0] + (requireView().findViewById<ConstraintLayout>(R.id.ll_content).width - finalWidth) / 2).toFloat()
        )
        val bubbleTranslateAnimY = ObjectAnimator.ofFloat(
            requireView().findViewById<LinearLayout>(R.id.ll_anim_bubble), "translationY", 0f,
            (event.locationInScreen[1] - destLocation[1] - (requireView().findViewById<ConstraintLayout>(R.id.ll_content).height - finalHeight)).toFloat()
        )
        // The bubble and the container use the same translation targets, so one fades in while the
        // other fades out along the same path.
        val bubbleAlphaAnim = ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.ll_anim_bubble), "alpha", 0f, 1f)
        val containerAlphaAnim = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.ll_content), "alpha", 1f, 0f)
        val animatorSet = AnimConstants.animatorSet
        animatorSet.play(translateAnimX).with(translateAnimY)
            .with(bubbleTranslateAnimX).with(bubbleTranslateAnimY)
            .with(bubbleAlphaAnim).with(widthAnim).with(heightAnim).with(containerAlphaAnim)


        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // The send happens only when the animation ends normally; onAnimationCancel does
            // nothing.
            override fun onAnimationEnd(animation: Animator) {
                onlySendVoice()
                dismissRec()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.start()

    }

    /**
     * 只发送转写后的文本
     */
    private fun onlySendText() {
        // Requires a recorder and a supported host, and sends only a non-empty translateText. The
        // overlay closes in every case.
        if (activity is ChatActivity && mRecorder != null) {
            val text = translateText
            if (!(text.isNullOrEmpty())) {
                (activity as ChatActivity).sendText(text)
            }
        } else if (activity is BaseGroupSendActivity && mRecorder != null) {
            val text = translateText
            if (!(text.isNullOrEmpty())) {
                (activity as BaseGroupSendActivity).sendText(text)
            }
        }
        dismissRec()
    }

    /**
     * 离开动画进行中时不刷新录音界面
     */
    private fun viewStartRecord() {
        // While a leave animation is running, a redraw would snap the views mid-animation, so it
        // is skipped. moveLeft cancels leaveAnimator first for this reason.
        leaveAnimator?.run {
            if (isRunning) {
                return
            }
        }
        val layoutParams = requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).layoutParams
        (layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // Reattaches the wave after tv_translate_txt and clears the margin, undoing the layout
            // change made by animPressRight.
            it.startToEnd = R.id.tv_translate_txt
            it.marginEnd = 0
        }
        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).layoutParams = layoutParams
        // Resets the rotation, scale and alpha left behind by the press and leave animations, so
        // the views start from a neutral state.
        requireView().findViewById<ImageView>(R.id.iv_loosen).rotation = 0f
        requireView().findViewById<ImageView>(R.id.iv_loosen).scaleX = 1f
        requireView().findViewById<ImageView>(R.id.iv_loosen).scaleY = 1f
        requireView().findViewById<ImageView>(R.id.iv_loosen).alpha = 1f
        requireView().findViewById<TextView>(R.id.iv_translate_text).rotation = 0f
        requireView().findViewById<TextView>(R.id.iv_translate_text).scaleX = 1f
        requireView().findViewById<TextView>(R.id.iv_translate_text).scaleY = 1f
        requireView().findViewById<TextView>(R.id.iv_translate_text).alpha = 1f
        ViewCompat.setBackgroundTintList(requireView().findViewById<ConstraintLayout>(R.id.ll_content), null)
        requireView().findViewById<ConstraintLayout>(R.id.ll_content).setBackgroundResource(R.drawable.rect_b5ecd5_round4)
        // Until 10 units before the limit, the container shows the animated wave at
        // centerRecordSize. After that it widens to bubbleMaxWidth and shows the remaining time
        // instead. For example, with a limit of 60 and recordedTime 55, the text shows 5.
        if (recordedTime < MAX_RECORD_TIME - 10) {
            requireView().findViewById<ConstraintLayout>(R.id.ll_content).layoutParams.width = centerRecordSize
            requireView().findViewById<TextView>(R.id.tv_translate_txt).gone()
            if (requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).isStop) {
                requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).startAnim()
            }
            requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).visible()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.ll_content).layoutParams.width = bubbleMaxWidth
            requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).stopAnim()
            requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).gone()
            requireView().findViewById<TextView>(R.id.tv_translate_txt).visible()
            requireView().findViewById<TextView>(R.id.tv_translate_txt).text = context?.getString(
                R.string.im_you_can_say_second,
                (MAX_RECORD_TIME - recordedTime).toString()
            )
            requireView().findViewById<TextView>(R.id.tv_translate_txt).setTextColorResource(R.color.green_284057)
        }
        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).setLineColor(ContextCompat.getColor(requireContext(), R.color.blue_263252))
        requireView().findViewById<TextView>(R.id.tv_translate_tips).gone()
        requireView().findViewById<TextView>(R.id.tv_loosen).gone()
        requireView().findViewById<TextView>(R.id.tv_loosen_to_send).visible()

        requireView().findViewById<ConstraintLayout>(R.id.ll_content).translationX = 0f
        requireView().findViewById<ImageView>(R.id.iv_loosen).alpha = 1f
        requireView().findViewById<TextView>(R.id.iv_translate_text).alpha = 1f
        requireView().findViewById<ImageView>(R.id.iv_press_control).isSelected = true
        requireView().findViewById<ImageView>(R.id.iv_loosen).isSelected = false
        requireView().findViewById<TextView>(R.id.iv_translate_text).isSelected = false
    }

    /**
     * Static cancel look: the container narrows to selectSize with a red background and a white
     * animated wave, and the loosen label shows.
     */
    private fun viewCancelRecord() {
        requireView().findViewById<ConstraintLayout>(R.id.ll_content).layoutParams.width = selectSize
        requireView().findViewById<TextView>(R.id.tv_translate_txt).gone()
        if (requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).isStop) {
            requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).startAnim()
        }
        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).visible()
        ViewCompat.setBackgroundTintList(requireView().findViewById<ConstraintLayout>(R.id.ll_content), null)
        requireView().findViewById<ConstraintLayout>(R.id.ll_content).setBackgroundResource(R.drawable.rect_red_round4)
        requireView().findViewById<TextView>(R.id.tv_translate_tips).gone()
        requireView().findViewById<TextView>(R.id.tv_loosen).visible()
        requireView().findViewById<TextView>(R.id.tv_loosen_to_send).gone()
        //重新设置颜色
        requireView().findViewById<WaveLineView>(R.id.iv_rec_wave).setLineColor(Color.WHITE)
        requireView().findViewById<ImageView>(R.id.iv_press_control).isSelected = false
        requireView().findViewById<ImageView>(R.id.iv_loosen).isSelected = true
        requireView().findViewById<TextView>(R.id.iv_translate_text).isSelected = false
    }

    private fun viewTranslateFail() {
        requireView().findViewById<QMUILoadingView>(R.id.qmui_loading).gone()
        requireView().findViewById<ImageView>(R.id.iv_translate_confirm).isEnabled = false
        // Greys out the confirm button at 30% image alpha (get255Alpha(0.3f) = 76) and disables
        // it.
        requireView().findViewById<ImageView>(R.id.iv_translate_confirm).imageAlpha = get255Alpha(0.3f)
        requireView().findViewById<ImageView>(R.id.iv_translate_fail).visible()
        requireView().findViewById<TextView>(R.id.tv_loading_txt).text = getString(R.string.im_translate_failed)
    }

    private fun viewTranslateSuccess() {
        requireView().findViewById<LinearLayout>(R.id.ll_loading).gone()
        // The translation text can scroll within the bubble. The confirm button, now enabled at
        // full alpha, sends the text through onlySendText.
        requireView().findViewById<TextView>(R.id.tv_translate_txt).movementMethod = ScrollingMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_translate_txt).visible()
        requireView().findViewById<ImageView>(R.id.iv_translate_confirm).isEnabled = true
        requireView().findViewById<ImageView>(R.id.iv_translate_confirm).imageAlpha = get255Alpha(1f)
        requireView().findViewById<TextView>(R.id.tv_translate_txt).setTextColorResource(R.color.green_284057)
        requireView().findViewById<TextView>(R.id.tv_translate_txt).text = translateText
        requireView().findViewById<ImageView>(R.id.iv_translate_confirm).setOnClickListener {
            onlySendText()
        }
    }


    /**
     * 其中包含onActionMove的时候的主要实现逻辑
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Handles only the gesture after recording has started; the finger-down event went to the
        // button that opened the overlay.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                Mloger.d("手指落下不会有这个事件 已经被消费")
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                Mloger.e("-----------ACTION_UP")
                isTouched = false
                // A release goes through recordAutoStop with isOutTime false, so a release in the
                // cancel state deletes the recording.
                recordAutoStop(false)
            }
            MotionEvent.ACTION_MOVE -> {
                val curX = event.rawX
                val curY = event.rawY
                val centerRect = Rect()

                // Moves are ignored while the press button has no visible area on screen.
                if (requireView().findViewById<ImageView>(R.id.iv_press_control).getGlobalVisibleRect(centerRect)) {
                    // The inner zone is the button inset by a quarter of its width on each side.
                    // For example, with left 400 and width 200, the inner zone is 450 to 550.
                    // Before the finger has left, x < 450 means cancel; afterwards the cancel
                    // threshold is 400, and the flag clears only for an x between 450 and 550.
                    val centerLeft = requireView().findViewById<ImageView>(R.id.iv_press_control).left + requireView().findViewById<ImageView>(R.id.iv_press_control).width / 4
                    val centerRight = requireView().findViewById<ImageView>(R.id.iv_press_control).right - requireView().findViewById<ImageView>(R.id.iv_press_control).width / 4
                    val compareLeft = if (isLeavedCenter) requireView().findViewById<ImageView>(R.id.iv_press_control).left else centerLeft
                    val compareRight = if (isLeavedCenter) requireView().findViewById<ImageView>(R.id.iv_press_control).right else centerRight
                    if (curX < compareLeft) {
                        moveLeft()
                    } else if (curX > compareRight) {
                        moveCenter()
                    } else {//处于中间
                        moveCenter()
                        if (isLeavedCenter && curX > centerLeft && curX < centerRight) {
                            isLeavedCenter = false
                        }
                    }

                    // Crossing a full edge of the button sets the hysteresis flag. The early
                    // return gives the same result as the final return.
                    if (curX < requireView().findViewById<ImageView>(R.id.iv_press_control).left) {
                        isLeavedCenter = true
                        return true
                    }

                    if (curX > requireView().findViewById<ImageView>(R.id.iv_press_control).right) {
                        isLeavedCenter = true
                        return true
                    }
                }

            }

        }
        return true
    }

    /**
     * Does nothing if already recording. Otherwise it reverses the animation of the previous
     * state, and sets recordState before animPressCenter so that animation's end listener sees
     * recording.
     */
    private fun moveCenter() {
        if (recordState == STATE_RECORDING) {
            return
        }
        if (recordState == STATE_MOVE_TO_CANCEL) {
            animLeaveLeft()
        } else {
            animLeaveRight()
        }
        recordState = STATE_RECORDING
        animPressCenter()
    }

    /**
     * Does nothing if already in cancel. The state is set first so animPressLeft's end listener
     * sees cancel. leaveAnimator is cancelled so viewStartRecord is not skipped, and the views are
     * reset before the cancel animations start.
     */
    private fun moveLeft() {
        if (recordState == STATE_MOVE_TO_CANCEL) {
            return
        }
        recordState = STATE_MOVE_TO_CANCEL
        leaveAnimator?.run {
            this.cancel()
        }
        viewStartRecord()
        animLeaveCenter()
        animPressLeft()

    }


    /**
     * External stop: the touch listener is removed and recording is stopped with the extra flags,
     * and the overlay closes without sending anything here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRecordShutDown) {
        if (activity is ChatActivity) {
            (activity as ChatActivity).removeTouchListener(this)
        } else if (activity is BaseGroupSendActivity) {
            (activity as BaseGroupSendActivity).removeTouchListener(this)

        }
        // 停止录制
        stopRecording(requireActivity(), false, true)
        dismissRec()

    }

    override fun onStart() {
        super.onStart()
        // Completes a dismissal that dismissRec had to skip because the state was saved.
        if (isDismissed) {
            dismissRec()
        }
    }

    override fun onStop() {
        super.onStop()
        // Recording is still live when the overlay stops. The state is forced to recording so a
        // pending cancel gesture does not delete the file, and isOutTime keeps it, so the
        // recording is sent.
        if (isTouched) {
            //录音中切到后台时按录音状态结束并发送
            isTouched = false
            recordState = STATE_RECORDING
            recordAutoStop(true)
        }
    }


    override fun onDetach() {
        EventBusUtils.unregister(this)
        // Restores the floating window removed in initRecorder, and shows the VoicePanel fragment
        // again if it is found under its class-name tag.
        FloatWindowManager.initFloat()
        activity?.let {
            val fmr = it.supportFragmentManager
            fmr?.let {
                val fragment = it.findFragmentByTag(VoicePanel::class.java.name)
                if (fragment is VoicePanel) {
                    fragment.show()
                }
            }
        }
        super.onDetach()
    }


    /**
     * Only the group-send host ends recording on an incoming call, with isOutTime false, so a
     * recording held in the cancel state is deleted.
     */
    override fun onRtcStart() {
        //群发界面上来电时结束录音
        if (context is BaseGroupSendActivity) {
            recordAutoStop(false)
        }
    }

    override fun onRtcEnd() {
    }

    /**
     * Converts a 0 to 1 fraction to a 0 to 255 alpha by truncating; for example, 0.3 gives 76.
     */
    private fun get255Alpha(percent: Float): Int = (255 * percent).toInt()
}
