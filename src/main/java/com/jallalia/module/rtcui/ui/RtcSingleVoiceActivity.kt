/*
 * Runs the screen for a one-to-one voice call, both while it rings and once it is connected.
 * initViewBefore lets the window show over the lock screen. initEventAndData registers the
 * activity as RtcStarer's toast delegate, starts the presenter, fills in the callee's avatar and
 * name, starts a sensor listener and checks permissions. After that the presenter drives the UI
 * through the contract callbacks, which show or hide buttons and status hints. Timed UI work
 * shares mMainHandler and the single valueAnimator. The speakerphone button's selected state
 * decides whether the sensor listener should run.
 */
package com.jallalia.module.rtcui.ui

import android.animation.ValueAnimator
import android.app.KeyguardManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.module.gvoice.GVoiceLog
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.contract.SingleVoiceContract
import com.jallalia.module.rtcui.event.RtcEvent
import com.jallalia.module.rtcui.event.RtcEventEnum
import com.jallalia.module.rtcui.presenter.SingleVoiceRtcPresenter
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.utils.RingtoneUtils
import com.jallalia.rtc.feature.utils.RtcSensorListener
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.delay

/**
 * The activity serves two roles: it is the view that the presenter updates, and it is the toast
 * delegate that RtcStarer forwards short hints to while the screen is registered.
 */
@RequiresPresenter(SingleVoiceRtcPresenter::class)
class RtcSingleVoiceActivity : BaseMVPActivity<SingleVoiceRtcPresenter>(),
    SingleVoiceContract.View, RtcStarer.IActivityToastDelegate {

    private var mPermissionDispose: Disposable? = null
    private var mFirstSensorCallback: Boolean = true
    private var mSensorListener : RtcSensorListener? = null
    /**
     * Runs delayed work on the main thread: hiding the soft keyboard, dismissing the toast hint,
     * and the steps after a quick reply.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Set only on devices below O_MR1. onDestroy re-enables it and then clears it.
     */
    private var mKeyguardLock: KeyguardManager.KeyguardLock? = null

    /**
     * Holds at most one dotted-hint animation. It is cancelled whenever a hint of another kind
     * replaces it.
     */
    var valueAnimator: ValueAnimator? = null


    /**
     * Kept as one shared instance so that showToastStatusHint can remove a pending dismissal
     * before it schedules a new one.
     */
    private val mToastDismissRunnable = Runnable {
        findViewById<TextView>(R.id.tvStatus)?.gone()
    }

    override fun finishRtc() {
        finish()
    }

    override fun finishWithCallTimeOut() {

    }

    override fun getContentViewId(): Int {
        return R.layout.rtc_ui_activity_single_voice
    }

    /**
     * On API 27 and above, the activity methods make the call screen appear over the lock screen
     * and turn the display on. Older versions use a keyguard lock together with window flags to
     * get the same effect.
     */
    override fun initViewBefore() {

        val keyguardManager =
            getSystemService(KEYGUARD_SERVICE) as? KeyguardManager
        Mloger.d("是否在锁屏状态下: ${keyguardManager?.isKeyguardLocked}")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            // The lock is stored so that onDestroy can re-enable the keyguard.
            mKeyguardLock = keyguardManager?.newKeyguardLock("RtcLockScreen")?.apply { disableKeyguard() }
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    override fun initUI() {
        // A focusable EditText is added to the decor view with zero width and height, so it takes
        // focus without being seen. The soft keyboard is then hidden through it after 500 ms.
        val mEditText = EditText(window.context)
        val decorView: View = window.decorView
        val decorGroup = decorView as ViewGroup
        decorGroup.addView(mEditText, 0, 0)
        mEditText.requestFocus()
        mMainHandler.postDelayed({
            KeyBoardUtils.hideSoftInput(
                mEditText
            )
        }, 500)
    }


    override fun initEventAndData() {
        // The delegate is registered before presenter.init() runs. If RtcStarer.calleeInfo is
        // null, the avatar and name keep what the layout shows by default.
        RtcStarer.setToastDelegate(this)
        presenter.init()
        val info = RtcStarer.calleeInfo
        info?.let {
            val url = it.icon
            val imgAvatar = findViewById<AppCompatImageView>(R.id.imgAvatar)
            ImageLoader.loadAvatar(url, imgAvatar)
            val tvUsername = findViewById<TextView>(R.id.tvUsername)
            tvUsername.text = info.getFriendName()
        }
        // Every sensor callback passes its flag to changeScreenStatus, which turns keep-screen-on
        // on or off.
        mSensorListener = RtcSensorListener(mActivity).apply {
            init()
            setOnSensorChangeListener {
                changeScreenStatus(it)
            }
        }

        // This runs after presenter.init(), so the buttons start from the presenter's current
        // audio state.
        initCurStatus()
        // On API 30 and above, granted permissions post a start-foreground event. A denial hangs
        // up the call.
        RtcStarer.checkPermission(
            this,
            onGrantedCallback = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_START_FOREGROUND))
                }
            },
            onDenyCallback = {
                presenter.hangUp()
            }
        )
    }

    private fun initCurStatus() {
        findViewById<TextView>(R.id.tvSpeakerphone).isSelected = presenter.isSpeakerphoneEnable()
        // The mapping is inverted: the mute button is selected when the microphone is disabled.
        findViewById<TextView>(R.id.tvMute).isSelected = !presenter.isMicrophoneEnable()
    }

    override fun initViewClick() {
        // The action bar's back arrow does not close the call directly. It asks for the floating
        // window, and the activity finishes only if that succeeds.
        findViewById<CusActionBar>(R.id.cusActionBar)?.back?.setOnClickListener {
            showFloat()
        }
        findViewById<CusActionBar>(R.id.cusActionBar)?.title?.textSize = 14f
        findViewById<CusActionBar>(R.id.cusActionBar)?.title?.compoundDrawablePadding = DensityUtil.sp2px(mActivity,4f)
        findViewById<CusActionBar>(R.id.cusActionBar)?.title?.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.rtc_ui_call_safe,
            0,
            0,
            0
        )
        findViewById<TextView>(R.id.tvAccept).setOnClickListener {
            presenter.acceptCall()
        }
        findViewById<TextView>(R.id.tvHandUp).setOnClickListener {
            presenter.hangUp()
        }

        findViewById<TextView>(R.id.tvMute).setOnClickListener {
            presenter.switchMute()
        }

        // Choosing any item hangs up at once. After 200 ms the fourth item opens the full
        // quick-reply screen, while the other items send their own text. The activity finishes at
        // 500 ms, after that callback has run. Items are matched by comparing their text with the
        // string resource.
        findViewById<TextView>(R.id.tv_quick_reply).setOnClickListener {
            CenterListDialog(true)
                .setTitle(getString(R.string.rtc_ui_quick_reply_dialog_title))
                .setContent(
                    Pair(getString(R.string.rtc_ui_quick_reply1), 0),
                    Pair(getString(R.string.rtc_ui_quick_reply2), 0),
                    Pair(getString(R.string.rtc_ui_quick_reply3), 0),
                    Pair(getString(R.string.rtc_ui_quick_reply4), 0))
                .setItemListener { content ->
                    presenter.hangUp()
                    mMainHandler.postDelayed({
                        if (content == getString(R.string.rtc_ui_quick_reply4)) {
                            RtcStarer.rtcMsgListener?.goQuickReply(mActivity)
                        } else {
                            RtcStarer.rtcMsgListener?.quickReply(content)
                        }
                    }, 200)
                    mMainHandler.postDelayed({
                        finish()
                    }, 500)
                }.show(mActivity)
        }

        findViewById<TextView>(R.id.tvSpeakerphone).setOnClickListener {
            presenter.switchSpeakerPhone()
        }

    }

    /**
     * Returns what RtcFloatManager.showCallFloat() returns. The activity finishes only when that
     * is true, either at once or 200 ms later when delayFinish is set. On false the screen stays
     * open.
     */
    private fun showFloat(delayFinish: Boolean = false): Boolean {
        return RtcFloatManager.showCallFloat().also {
            if(it) {
                if(delayFinish) {
                    mMainHandler.postDelayed({
                        finish()
                    }, 200)
                }else {
                    finish()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Clears RtcStarer's open-activity flag and registers the delegate again each time the
        // screen becomes visible.
        RtcStarer.isOpenActivity = false
        RtcStarer.setToastDelegate(this)
    }

    override fun onPause() {
        super.onPause()
        // While the activity is paused, hints are no longer sent here and the sensor is paused.
        RtcStarer.resetToastDelegate()
        mSensorListener?.onPause()
    }

    override fun onResume() {
        super.onResume()
        RtcStarer.setToastDelegate(this)
        // The sensor resumes only when the speakerphone is off, the same rule
        // onSwitchSpeakerPhoneResult applies.
        if (!findViewById<TextView>(R.id.tvSpeakerphone).isSelected ) {
            mSensorListener?.onResume()
        }
    }

    override fun onDestroy() {
        // Releases the presenter, the permission dialog, the animator, the sensor and the keyguard
        // lock.
        mPermissionDispose?.dispose()
        presenter.dispose()
        RtcStarer.dismissPermissionRequestDialog()
        super.onDestroy()
        valueAnimator?.cancel()
        valueAnimator = null
        mSensorListener?.onDestroy()
        mKeyguardLock?.reenableKeyguard()
        mKeyguardLock = null
    }

    override fun onSwitchMicrophoneResult(enable: Boolean) {
        findViewById<TextView>(R.id.tvMute).isSelected = !enable
    }

    /**
     * The sensor is paused while the speakerphone is on and resumed when it is off.
     */
    override fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean) {
        findViewById<TextView>(R.id.tvSpeakerphone).isSelected = enableSpeakerPhone
        if (enableSpeakerPhone) {
            mSensorListener?.onPause()
        }else {
            mSensorListener?.onResume()
        }
    }

    override fun onHeadsetStateChanged(connected: Boolean) {
        // The speakerphone button is disabled while a headset is connected.
        findViewById<TextView>(R.id.tvSpeakerphone).isEnabled = !connected

    }


    override fun refreshUIWithStatus(curStatus: RtcStatus) {
        // Runs on the main dispatcher. Sensor listening starts only in the ringing and
        // sending-invite states.
        mMain.mLaunch {
            if (curStatus == RtcStatus.CALLEE_RINGING || curStatus == RtcStatus.CALLER_SEND_INVITE) {
                mSensorListener?.startSensorListener()
            }
            refreshButtonVisibility(curStatus)
        }
    }

    /**
     * The status comes from RtcStarer, not from the caller.
     */
    override fun showStatusHint(hint: String) {
        mMain.mLaunch {
            val curStatus = RtcStarer.chatStatus?.curStatus
            GVoiceLog.d("Rtc curStatus = $curStatus hint = $hint")
            // An empty hint stops the animation and hides the hint view.
            if (hint.isNullOrEmpty()) {
                valueAnimator?.cancel()
                findViewById<TextView>(R.id.tvStatusHint)?.gone()
                return@mLaunch
            }
            // In waiting states the hint gets animated dots. When connected, the hint shows for
            // one second and then hides; delay suspends the coroutine, not the thread. Any other
            // status shows the hint as plain text.
            when (curStatus) {
                RtcStatus.CALLER_SEND_INVITE,
                RtcStatus.CALLEE_RINGING,
                RtcStatus.CALLER_WAITING -> {
                    showStatusHintWithAnim(hint)
                }
                RtcStatus.RTC_CONNECTED -> {
                    valueAnimator?.cancel()
                    findViewById<TextView>(R.id.tvStatusHint)?.visible()
                    findViewById<TextView>(R.id.tvStatusHint).text = hint
                    delay(1000)
                    findViewById<TextView>(R.id.tvStatusHint)?.gone()
                }
                else -> {
                    valueAnimator?.cancel()
                    findViewById<TextView>(R.id.tvStatusHint).visibility =
                        if (hint.isNullOrEmpty()) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.tvStatusHint).text = hint
                }
            }
        }
    }

    /**
     * Four suffixes, each five characters long, so the hint keeps the same width while the dots
     * cycle.
     */
    var scoreText = arrayOf("     ", ".    ", ". .  ", ". . .")
    private fun showStatusHintWithAnim(hint: String) {
        valueAnimator?.cancel()
        valueAnimator = null
        // The value goes from 0 to 4 every second and repeats forever. Taking it modulo 4 maps 4
        // back to the blank suffix, so the index never goes past the array. For example, value 2
        // gives ". .  " and value 4 gives "     ".
        valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000)
        valueAnimator?.repeatCount = ValueAnimator.INFINITE
        valueAnimator?.addUpdateListener {
            val value = it.animatedValue
            findViewById<TextView>(R.id.tvStatusHint)?.let {
                it.text = "$hint${scoreText[(value as Int) % scoreText.size]}"
            }
        }
        valueAnimator?.start()
    }

    /**
     * A null time is ignored. Once tvTime is shown, this method never hides it.
     */
    override fun showTime(time: String?) {
        time?.let {
            findViewById<TextView>(R.id.tvTime)?.visible()
            findViewById<TextView>(R.id.tvTime)?.text = time
        }
    }

    /**
     * For outgoing waiting states, only the hang-up button is shown, labelled as cancel. A ringing
     * callee sees accept and refuse, plus quick reply only while ringing. Connected calls show
     * hang up, mute and speaker. A canceled call keeps accept visible only for the callee. Any
     * other status leaves the views unchanged.
     */
    private fun refreshButtonVisibility(status: RtcStatus) {
        when (status) {
            RtcStatus.CALLER_SEND_INVITE,
            RtcStatus.CALLER_WAITING -> {
                findViewById<TextView>(R.id.tvMute)?.gone()
                findViewById<TextView>(R.id.tvSpeakerphone)?.gone()
                findViewById<TextView>(R.id.tvAccept)?.gone()
                findViewById<TextView>(R.id.tvHandUp)?.visible()
                findViewById<TextView>(R.id.tvHandUp).text =
                    StringUtils.getString(R.string.txt_cancel)
                findViewById<TextView>(R.id.tv_quick_reply)?.gone()
            }
            RtcStatus.CALLEE_RINGING,
            RtcStatus.CALLEE_ACCEPT_INVITE -> {
                findViewById<TextView>(R.id.tvMute)?.gone()
                findViewById<TextView>(R.id.tvSpeakerphone)?.gone()
                findViewById<TextView>(R.id.tvHandUp)?.visible()
                findViewById<TextView>(R.id.tvAccept)?.visible()
                findViewById<TextView>(R.id.tvHandUp).text =
                    StringUtils.getString(R.string.rtc_ui_refuse)
                if (status == RtcStatus.CALLEE_RINGING) {
                    findViewById<TextView>(R.id.tv_quick_reply)?.visible()
                } else {
                    findViewById<TextView>(R.id.tv_quick_reply)?.gone()
                }
            }
            RtcStatus.RTC_CONNECTED -> {
                findViewById<TextView>(R.id.tvHandUp)?.visible()
                findViewById<TextView>(R.id.tvMute)?.visible()
                findViewById<TextView>(R.id.tvSpeakerphone)?.visible()
                findViewById<TextView>(R.id.tvAccept)?.gone()
                findViewById<TextView>(R.id.tvHandUp).text =
                    StringUtils.getString(R.string.rtc_ui_hang_up)
                findViewById<TextView>(R.id.tv_quick_reply)?.gone()
            }
            RtcStatus.RTC_CANCELED -> {
                findViewById<TextView>(R.id.tvHandUp)?.visible()
                if (!presenter.isCaller) {
                    findViewById<TextView>(R.id.tvAccept)?.visible()
                } else {
                    findViewById<TextView>(R.id.tvAccept)?.gone()
                }
                findViewById<TextView>(R.id.tvMute)?.gone()
                findViewById<TextView>(R.id.tvSpeakerphone)?.gone()
                findViewById<TextView>(R.id.tv_quick_reply)?.gone()
            }
            else -> {}
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A key is consumed when RingtoneUtils.volumeProxy handles it. The back key is always
        // consumed, so back never ends or leaves the call.
        if (RingtoneUtils.volumeProxy(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Left empty, so back presses that reach here do nothing either.
     */
    override fun onBackPressed() {

    }

    override fun getContext(): RtcSingleVoiceActivity = this@RtcSingleVoiceActivity


    /**
     * 更改屏幕常亮状态
     */
    private fun changeScreenStatus(closeToScreen: Boolean) {
        // When the sensor reports closeToScreen, keep-screen-on is cleared so the display may turn
        // off. Otherwise the flag is set again.
        if (closeToScreen) {
            closeKeepScreenOn()
        }else {
            keepScreenOn()
        }

        // The earpiece hint is shown only when all three hold: the call is not ringing, the
        // speakerphone is off, and nothing is close to the screen.
        if (RtcStarer.chatStatus?.curStatus != RtcStatus.CALLEE_RINGING
             && !findViewById<TextView>(R.id.tvSpeakerphone).isSelected
            && !closeToScreen) {
            if(mFirstSensorCallback) {
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_call_use_earphone_hint))
            }else {
                RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_call_use_earphone_hint))
            }
        }
    }

    override fun showToastStatusHint(hint: String) {

        // Any pending dismissal is removed first, so each hint stays for a full two seconds. For
        // example, hints at 0 s and 1.5 s leave the view visible until 3.5 s.
        mMainHandler.removeCallbacks(mToastDismissRunnable)
        mMainHandler.post {
            findViewById<TextView>(R.id.tvStatus)?.visible()
            findViewById<TextView>(R.id.tvStatus)?.text = hint
        }
        mMainHandler.postDelayed(mToastDismissRunnable, 2000L)

    }

    private fun closeKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Text passed through this method reaches the same two-second hint view.
     */
    override fun show(text: String) {
        showToastStatusHint(text)
    }
}
