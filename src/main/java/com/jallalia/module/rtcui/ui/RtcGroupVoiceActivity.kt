/*
 * Runs the full-screen group voice call screen. The presenter pushes call states into
 * refreshUIWithStatus, and mShowedDialingUI decides which of two ViewStub layouts is inflated: the
 * accept/refuse ring buttons for an incoming call, or the hang-up, mute and speaker controls for a
 * call being placed or already connected. A proximity sensor listener switches the keep-screen-on
 * flag and can show an earpiece hint; it runs only while the speakerphone is off. The system back
 * key is swallowed, so the only way to leave during a call is the action bar back button, which
 * minimizes the call to a floating window and finishes the activity.
 */
package com.jallalia.module.rtcui.ui

import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.gvoice.GVoiceLog
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcMemberInfo
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.contract.GroupVoiceContract
import com.jallalia.module.rtcui.presenter.RtcGroupVoicePresenter
import com.jallalia.module.rtcui.view.GroupMemberViewHelper
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.ScreenUtils
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.utils.RingtoneUtils
import com.jallalia.rtc.feature.utils.RtcSensorListener
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.delay

// 1:n 语音聊天
@RequiresPresenter(RtcGroupVoicePresenter::class)
class RtcGroupVoiceActivity : BaseMVPPopupActivity<RtcGroupVoicePresenter>(),
    GroupVoiceContract.View {

    /**
     * Only the first earpiece hint from the sensor is delayed by 2 s; later hints show at once.
     */
    private var mFirstSensorCallback = true
    /**
     * The dialing controls stay null until vsDialing is inflated in showConnectedBtns, so the safe
     * calls on them do nothing before then.
     */
    private var mTvHangup: TextView? = null
    private var mTvMute: TextView? = null
    private var mTvRefuse: TextView? = null
    private var mTvAccept: TextView? = null
    private var mTvSpeakerphone: TextView? = null
    private var mRingBtnContainer: ConstraintLayout? = null
    /**
     * Preset in refreshUIWithStatus so that exactly one of showRingBtns or showConnectedUI runs.
     * Each of those methods flips the flag and returns early when it is already in the state it
     * sets.
     */
    private var mShowedDialingUI = false
    /**
     * The status hint animation; it is cancelled on an empty hint, on any status other than
     * calling, waiting or ringing, and in onDestroy.
     */
    var valueAnimator: ValueAnimator? = null
    var scoreText = arrayOf("     ", ".    ", ". .  ", ". . .")
    var mSensorListener: RtcSensorListener? = null
    override fun getContentViewId(): Int {
        return R.layout.rtc_ui_activity_rtc_rroup_voice
    }

    override fun getContext(): RtcGroupVoiceActivity {
        return this
    }

    override fun initEventAndData() {
        KeyBoardUtils.hideSoftInput(mActivity)
        presenter.init()
        RtcStarer.getCalleeInfo()
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("我是还没拿到的群名称")
        mSensorListener = RtcSensorListener(mActivity)
        mSensorListener?.init()
        mSensorListener?.setOnSensorChangeListener {
            changeScreenStatus(it)
        }
        // The mute and speaker views are not inflated yet here, so this call changes nothing;
        // showConnectedBtns calls it again after inflation.
        initCurStatus()
        RtcStarer.checkPermission(this)
    }

    private fun initCurStatus() {
        mTvSpeakerphone?.isSelected = presenter.isSpeakerphoneEnable()
        mTvMute?.isSelected = !presenter.isMicrophoneEnable()
    }

    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar)?.back?.setOnClickListener {
            // The first minimize shows a one-time notice that sound will play through the speaker,
            // and turns the speaker on if it is off. Later minimizes go straight to the floating
            // window.
            if (!RtcStarer.hasShowVoiceRtcFloatHint()) {
                RtcStarer.updateVoiceRtcFloatHintStatus()
                ConfirmDialog().setConfirm(getString(R.string.txt_i_know))
                    .setTitle("最小化后，声音会通过扬声器播放")
                    .setConfirmListener {
                        if (!presenter.isSpeakerphoneEnable()) {
                            presenter.switchSpeakerPhone()
                        }
                        showFloat()
                    }
                    .show(mActivity)
            } else {
                showFloat()
            }
        }
        findViewById<CusActionBar>(R.id.cusActionBar)?.title?.setTextSize(14f)
        findViewById<CusActionBar>(R.id.cusActionBar)?.title?.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.rtc_ui_call_safe, 0, 0, 0
        )
    }

     fun showFloat() {
        RtcFloatManager.showCallFloat()  // 最小化
        finish()
    }


    override fun onPause() {
        super.onPause()
        mSensorListener?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The sensor is left paused while the speakerphone is on, which matches
        // onSwitchSpeakerPhoneResult.
        if (!presenter.isSpeakerphoneEnable()) {
            mSensorListener?.onResume()
        }
    }

    override fun onDestroy() {
        // The permission dialog is dismissed before super.onDestroy, while the activity window
        // still exists.
        RtcStarer.dismissPermissionRequestDialog()
        super.onDestroy()
        valueAnimator?.cancel()
        valueAnimator = null
        mSensorListener?.onDestroy()
        presenter.dispose()
    }

    /**
     * 麦克风静音
     */
    override fun onSwitchMicrophoneResult(enable: Boolean) {
        // A selected mute button means the microphone is disabled, so the flag is inverted.
        mTvMute?.isSelected = (!enable)
    }

    /**
     * 扬声器
     */
    override fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean) {
        mTvSpeakerphone?.isSelected = (enableSpeakerPhone)
        if (enableSpeakerPhone) {
            mSensorListener?.onPause()
        } else {
            mSensorListener?.onResume()
        }
    }

    override fun finishWithCallTimeOut() {

    }

    override fun refreshUIWithStatus(curStatus: RtcStatus) {
        mMain.mLaunch {
            // Both start states set up the member grid at full screen width. The flag becomes true
            // for CALLEE_RINGING, so showRingBtns proceeds, and false for CALLER_SEND_INVITE, so
            // showConnectedUI proceeds.
            if (curStatus == RtcStatus.CALLEE_RINGING || curStatus == RtcStatus.CALLER_SEND_INVITE) {
                val gridWidth = ScreenUtils.getScreenWidth()
                GroupMemberViewHelper.init(
                    findViewById<QMUIFloatLayout>(R.id.groupMemberLayout),
                    gridWidth
                )
                mShowedDialingUI = curStatus != RtcStatus.CALLER_SEND_INVITE
                mSensorListener?.startSensorListener()
            }
            refreshButtonVisibility(curStatus)
        }
    }

    private fun initDialingMemberUI(){
        updateMemberLayoutHMargin(0)
    }

    private fun initRingMemberUI(){
        // This leaves a 38 dp side margin around the member grid while ringing.
        updateMemberLayoutHMargin(DensityUtil.dp2px(mActivity, 38f).toInt())
    }

    private fun updateMemberLayoutHMargin(margin: Int){
        Mloger.d("updateMemberLayoutHMargin =========== ${findViewById<QMUIFloatLayout>(R.id.groupMemberLayout).layoutParams}")
        // For example, on a 1080 px screen at density 3, the 38 dp margin is 114 px, so the grid
        // width is 1080 - 228 = 852 px.
        val gridWidth = ScreenUtils.getScreenWidth() - margin * 2
        GroupMemberViewHelper.updateWidth(gridWidth)
    }

    override fun showStatusHint(hint: String) {
        mMain.mLaunch {
            // The status comes from RtcStarer, not from the hint, so the same hint can animate or
            // cancel depending on the current call state.
            val chatStatus = RtcStarer.getChatStatus()
            val curStatus = chatStatus?.curStatus
            GVoiceLog.d("Rtc curStatus = ${curStatus} hint = $hint")
            if (TextUtils.isEmpty(hint)) {
                valueAnimator?.cancel()
                return@mLaunch
            }
            when (curStatus) {
                RtcStatus.RTC_CONNECTED -> {
                    valueAnimator?.cancel()
                    delay(1000)
                }
                RtcStatus.CALLER_SEND_INVITE, RtcStatus.CALLER_WAITING, RtcStatus.CALLEE_RINGING -> {
                    showStatusHintWithAnim(hint)
                }
                else ->
                    valueAnimator?.cancel()
            }
        }
    }

    fun showStatusHintWithAnim(hint: String?) {
        // The previous animator is cancelled first so only one infinite animator is ever running.
        // It cycles 0..4 once per second until cancelled.
        valueAnimator?.cancel()
        valueAnimator = null
        valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000)
        valueAnimator?.repeatCount = ValueAnimator.INFINITE
        valueAnimator?.addUpdateListener { animation ->
            animation.animatedValue as Int
        }
        valueAnimator?.start()
    }

    override fun finishRtc() {
        finish()
    }

    override fun showToastStatusHint(hint: String) {
        showLongToast(hint)
    }

    private fun showToastAndFinish(msg: String) {
        showLongToast(msg, 1000) {
            finish()
        }
    }

    override fun onHeadsetStateChanged(connected: Boolean) {

    }

    /**
     * Posts the hint through RtcStarer, waits the given time (2000 ms by default), then runs the
     * optional callback. showToastAndFinish uses this to finish the activity 1 s after its
     * message.
     */
    private fun showLongToast(msg: String, time: Long = 2000, back: (() -> Unit)? = null) {
        mMain.mLaunch {
            RtcStarer.showToastStatusHint(msg)
            delay(time)
            back?.invoke()
        }
    }

    override fun showTime(time: String?) {
        // A null time is ignored, and the time view stays in its previous visibility.
        time?.let {
            findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTime).text = it
        }
    }

    fun refreshButtonVisibility(status: RtcStatus) {
        when (status) {
            // On connect, the dialing controls replace any ring buttons, and the member list is
            // refreshed before it is synced into the grid.
            RtcStatus.RTC_CONNECTED -> {
                showConnectedUI()
                mMain.mLaunch {
                    RtcStarer.refreshGroupMemberInfo()
                    updateMembersInfo(RtcStarer.getGroupMembers())
                }
            }
            // CALLEE_ACCEPT_INVITE arrives after the ring buttons are already shown; the flag is
            // false by then, so showRingBtns returns early.
            RtcStatus.CALLEE_ACCEPT_INVITE, RtcStatus.CALLEE_RINGING -> {
                showRingBtns()
                mTvHangup?.text = "拒绝"
            }
            RtcStatus.CALLER_WAITING, RtcStatus.CALLER_SEND_INVITE -> {
                showConnectedUI()
                mTvHangup?.text = "挂断"
            }
            else -> {

            }
        }
    }

    private fun updateMembersInfo(members: List<RtcMemberInfo>) {
        GroupMemberViewHelper.syncMemberInfo(members)
    }

    private fun showRingBtns() {

        // This runs only once per ring phase, after refreshUIWithStatus has set the flag for
        // CALLEE_RINGING.
        if(!mShowedDialingUI){
            return
        }
        mShowedDialingUI = false

        initRingMemberUI()

        // Making the ViewStub visible inflates it; only after that can the accept and refuse views
        // be found.
        findViewById<ViewStub>(R.id.vsRing).visibility = View.VISIBLE
        mRingBtnContainer = findViewById(R.id.clRingBtnContainer)
        mTvAccept = findViewById(R.id.tvAccept)
        mTvRefuse = findViewById(R.id.tvRefuse)
        Mloger.d("" + mTvAccept + " ================================ " + mTvRefuse + " =============================== " + mRingBtnContainer)
        mTvAccept?.setOnClickListener { presenter.acceptCall() }
        mTvRefuse?.setOnClickListener { presenter.hangUp() }

        mMain.mLaunch {
            RtcStarer.refreshGroupMemberInfo()
            updateMembersInfo(RtcStarer.getGroupMembers())
        }
    }

    /**
     * The early return means a later RTC_CONNECTED after CALLER_SEND_INVITE does not rebuild the
     * layout or the action bar button.
     */
    private fun showConnectedUI() {
        if(mShowedDialingUI){
            return
        }
        initDialingMemberUI()
        mShowedDialingUI = true

        findViewById<CusActionBar>(R.id.cusActionBar)?.more?.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.rtc_ui_ic_add_member, 0, 0, 0
        )
        findViewById<CusActionBar>(R.id.cusActionBar)?.more?.setOnClickListener {
            //添加成员
        }
        findViewById<CusActionBar>(R.id.cusActionBar)?.more?.visibility = View.VISIBLE
        showConnectedBtns()
    }

    private fun showConnectedBtns() {
        hideRingBtns()
        // A popup-style window is widened back to full window once the call moves to the dialing
        // controls.
        if (isPopStyle) {
            isPopStyle = false
            restoreFullWindow(this)
        }
        // The dialing stub is inflated once; the buttons and their listeners are bound only on
        // that first inflation.
        if (findViewById<ViewStub>(R.id.vsDialing).visibility == View.VISIBLE) {
            return
        }
        findViewById<ViewStub>(R.id.vsDialing).visibility = View.VISIBLE
        mTvHangup = findViewById(R.id.tvHandUp)
        mTvMute = findViewById(R.id.tvMute)
        mTvSpeakerphone = findViewById(R.id.tvSpeakerphone)
        initCurStatus()
        mTvHangup?.setOnClickListener { presenter.hangUp() }
        mTvMute?.setOnClickListener { presenter.switchMute() }
        mTvSpeakerphone?.setOnClickListener { presenter.switchSpeakerPhone() }
    }

    private fun hideRingBtns() {
        if (null != mRingBtnContainer && mRingBtnContainer?.visibility == View.VISIBLE) {
            mRingBtnContainer?.visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys are consumed when RingtoneUtils.volumeProxy handles them, and the back key
        // is always consumed.
        if (RingtoneUtils.volumeProxy(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
    }

    fun changeScreenStatus(closeToScreen: Boolean) {
        // When the device is near the face, the keep-screen-on flag is cleared so the screen can
        // turn off; when it moves away, the flag is set again.
        if (closeToScreen) {
            closeKeepScreenOn()
        } else {
            keepScreenOn()
        }

        // The earpiece hint shows only when the call is not ringing, the speaker is off, and the
        // device is away from the face.
        if (RtcStarer.getChatStatus()?.curStatus != RtcStatus.CALLEE_RINGING &&
            mTvSpeakerphone?.isSelected == false && !closeToScreen
        ) {
            if (mFirstSensorCallback) {
                mMain.mLaunch {
                    delay(2000)
                    showLongToast(StringUtils.getString(R.string.rtc_ui_call_use_earphone_hint))
                }
                mFirstSensorCallback = false
            } else {
                showLongToast(StringUtils.getString(R.string.rtc_ui_call_use_earphone_hint))
            }
        }
    }

    private fun closeKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
