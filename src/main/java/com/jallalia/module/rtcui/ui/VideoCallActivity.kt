/*
 * Runs the full-screen one-to-one video call screen: it shows over the lock screen, keeps the
 * display on, and passes its two TXCloudVideoView surfaces to VideoCallPresenter. The presenter
 * and RtcStarer drive the UI through the view callbacks: refreshUIWithStatus remaps the shared
 * controls for each RtcStatus, showStatusHint and showToastStatusHint show transient text, and
 * showTime shows the call clock. Button taps are throttled and sent back to the presenter, while
 * the small video view can be dragged or tapped to swap feeds. The activity registers itself as
 * RtcStarer's toast delegate in onStart/onResume and clears that registration in onPause.
 */
package com.jallalia.module.rtcui.ui

import android.animation.ValueAnimator
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.isGone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.agora.GestureFloat
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.contract.SingleVoiceContract
import com.jallalia.module.rtcui.presenter.VideoCallPresenter
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.utils.RingtoneUtils
import com.jallalia.rtc.feature.utils.RtcSensorListener
import com.jallalia.utlis.extend.dpx
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import com.tencent.rtmp.ui.TXCloudVideoView

import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

@RequiresPresenter(VideoCallPresenter::class)
class VideoCallActivity : BaseMVPActivity<VideoCallPresenter>(), SingleVoiceContract.View, RtcStarer.IActivityToastDelegate {

	/**
	 * Dot suffixes cycled after an animated hint. The index is the animator value modulo 4, so the
	 * values 0, 1, 2, 3 and 4 pick entries 0, 1, 2, 3 and then 0 again.
	 */
	private val scoreText = arrayOf("     ", ".    ", ". .  ", ". . .")
	/**
	 * Set to true only on RTC_CONNECTED and never cleared here. It decides whether tv_handsfree
	 * switches the camera or answers the call, and whether taps toggle the control overlay.
	 */
	private var isConnected = false
	private var mPermissionDispose: Disposable? = null
	/**
	 * Only assigned on API levels below O_MR1, where the keyguard is disabled directly; onDestroy
	 * re-enables it.
	 */
	private var mKeyguardLock: KeyguardManager.KeyguardLock? = null
	/**
	 * Animator for the dotted hint. It is cancelled whenever a hint is shown without animation and
	 * again in onDestroy.
	 */
	var valueAnimator: ValueAnimator? = null
	
	/** 防止提示太快,导致看不到 */
	private var mMainHandler: Handler = Handler(Looper.getMainLooper())

	/** 处理弹窗动画收回的任务，随时取消 */
	private var mToastDismissRunnable: Runnable = Runnable {
		// Because this is kept as a single instance, removeCallbacks can cancel a pending hide
		// before a new toast is shown.
		findViewById<TextView>(R.id.tv_status)?.gone()
	}
	
	companion object{
		/**
		 * Given in seconds to throttleFirst: after one accepted tap, further taps on the same
		 * control are dropped for 3 s.
		 */
		private val MIN_CLICK_TIME = 3L
	}
	
	/**
	 * May be called off the main thread, so the view updates are launched on mMain.
	 */
	override fun refreshUIWithStatus(curStatus: RtcStatus) {
		mLaunchJob(mMain){
			refreshButtonVisibility(curStatus)
		}
	}

	/**
	 * Lets the call screen appear on top of a locked device and wake the screen. The newer API
	 * uses activity methods, and older versions use window flags plus a keyguard lock.
	 */
	override fun initViewBefore() {
		var manager: KeyguardManager? = null
		getSystemService(Context.KEYGUARD_SERVICE).let {
			if (it is KeyguardManager) {
				manager = it
			}
		}
		Mloger.d("是否在锁屏状态下: " + manager?.isKeyguardLocked)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			//保证出现在锁屏的上方
			setShowWhenLocked(true)
			setTurnScreenOn(true)
		} else {
			//保证出现在锁屏的上方
			mKeyguardLock = manager?.newKeyguardLock("RtcLockScreen")
			mKeyguardLock?.disableKeyguard()
			val flag: Int =
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			window.addFlags(flag)
		}
	}

	/**
	 * The same two bottom TextViews stand for different actions in each state: tv_mute means
	 * refuse or hang up, and tv_handsfree means answer or switch camera. Every branch sets both
	 * their visibility and their labels. Statuses that are not listed leave the views unchanged.
	 */
	private fun refreshButtonVisibility(status: RtcStatus) {
		log("状态 $status")
		when (status) {
			RtcStatus.CALLER_SEND_INVITE, RtcStatus.CALLER_WAITING -> {
				findViewById<TextView>(R.id.tv_mute)?.gone()
				findViewById<TextView>(R.id.tv_handsfree)?.gone()
				findViewById<TextView>(R.id.tv_video_title)?.gone()
				findViewById<TextView>(R.id.tv_refuse)?.visible()
				findViewById<TextView>(R.id.tv_refuse)?.setText(string(R.string.txt_cancel))
			}
			RtcStatus.RTC_CONNECTING, RtcStatus.CALLEE_ACCEPT_INVITE -> {
				findViewById<TextView>(R.id.tv_mute)?.gone()
				findViewById<TextView>(R.id.tv_handsfree)?.gone()
				findViewById<TextView>(R.id.tv_video_title)?.gone()
				findViewById<TextView>(R.id.tv_refuse)?.visible()
				// Whether the label reads "cancel" or "refuse" depends on the device's role in the
				// call, not on the status.
				findViewById<TextView>(R.id.tv_refuse)?.setText(string(if(RtcStarer.isCaller()) R.string.txt_cancel else R.string.rtc_ui_refuse))
			}
			RtcStatus.CALLEE_RINGING -> {
				if (status == RtcStatus.CALLEE_RINGING) {
					findViewById<View>(R.id.view_mask)?.visible()
				}
				
				findViewById<TextView>(R.id.tv_refuse)?.gone()
				findViewById<TextView>(R.id.tv_video_title)?.gone()
				
				findViewById<TextView>(R.id.tv_mute)?.visible()
				findViewById<ImageView>(R.id.iv_head)?.visible()
				findViewById<TextView>(R.id.tv_name)?.visible()
				findViewById<TextView>(R.id.tv_call_status)?.visible()
				findViewById<TextView>(R.id.tv_handsfree)?.visible()
				// While ringing, tv_mute acts as the refuse button and tv_handsfree as the answer
				// button, with the accept icon.
				findViewById<TextView>(R.id.tv_mute)?.setText(string(R.string.rtc_ui_refuse))
				findViewById<TextView>(R.id.tv_handsfree)?.setText(string(R.string.rtc_ui_answer))
				findViewById<TextView>(R.id.tv_handsfree)?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videocall_icon_accept, 0, 0)
				RtcStarer.getCalleeInfo()?.run {
					ImageLoader.loadAvatar(icon, findViewById<ImageView>(R.id.iv_head))
					findViewById<TextView>(R.id.tv_name)?.setText(getFriendName())
				}
			}
			// Hides the caller-info views and turns the bottom buttons into hang-up and
			// camera-switch, then shows the small preview.
			RtcStatus.RTC_CONNECTED -> {
				isConnected = true
				findViewById<ImageView>(R.id.iv_head)?.gone()
				findViewById<TextView>(R.id.tv_name)?.gone()
				findViewById<TextView>(R.id.tv_call_status)?.gone()
				findViewById<TextView>(R.id.tv_refuse)?.gone()
				findViewById<View>(R.id.view_mask)?.gone()
				findViewById<TextView>(R.id.tv_video_title)?.visible()
				
				findViewById<TextView>(R.id.tv_mute)?.visible()
				findViewById<TextView>(R.id.tv_handsfree)?.visible()
				
				findViewById<TextView>(R.id.tv_mute)?.setText(string(R.string.rtc_ui_hang_up))
				findViewById<TextView>(R.id.tv_handsfree)?.setText(string(R.string.rtc_ui_video_call_camera))
				findViewById<TextView>(R.id.tv_handsfree)?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videocall_icon_camera, 0, 0)
				findViewById<TXCloudVideoView>(R.id.flt_min_video)?.visible()
				
				// Starts the 5000 ms auto-hide of the control overlay. setBanVisibility
				// reschedules or cancels it.
				findViewById<ConstraintLayout>(R.id.cl_content).postDelayed(runs, 5000)

			}
			RtcStatus.RTC_CANCELED -> {
				findViewById<TextView>(R.id.tv_handsfree)?.gone()
				findViewById<TextView>(R.id.tv_mute)?.gone()
			}
			// Brings the control overlay back if the auto-hide had removed it when the call ended.
			RtcStatus.RTC_END -> {
				findViewById<ConstraintLayout>(R.id.cl_content)?.visible()
			}
			else -> {
			}
		}
	}

	/**
	 * Shows a status hint based on the current chat status instead of the status last passed to
	 * refreshUIWithStatus.
	 */
	override fun showStatusHint(hint: String) {
		mLaunchJob(mMain){
			val curStatus = RtcStarer.getChatStatus()?.curStatus
			Mloger.d("Rtc curStatus = $curStatus hint = $hint")
			// An empty hint stops any dot animation and hides the status line.
			if (TextUtils.isEmpty(hint)){
				valueAnimator?.cancel()
				findViewById<TextView>(R.id.tv_call_status)?.gone()
				return@mLaunchJob
			}
			when (curStatus) {
				RtcStatus.CALLER_SEND_INVITE,
				RtcStatus.CALLEE_RINGING,
				RtcStatus.CALLER_WAITING -> {
					showStatusHintWithAnim(hint)
				}
				// While connected, the hint stays visible only until mDelay(1000) returns inside
				// the launched job, and then it is hidden.
				RtcStatus.RTC_CONNECTED -> {
					valueAnimator?.cancel()
					findViewById<TextView>(R.id.tv_call_status)?.visible()
					findViewById<TextView>(R.id.tv_call_status)?.text = hint.toString()
					mDelay(1000)
					findViewById<TextView>(R.id.tv_call_status)?.gone()
				}
				else -> {
					// In any other state the hint stays shown with no animation until it is
					// replaced.
					valueAnimator?.cancel()
					findViewById<TextView>(R.id.tv_call_status)?.visibility =
							if (TextUtils.isEmpty(hint)) View.GONE else View.VISIBLE
					findViewById<TextView>(R.id.tv_call_status)?.text = hint.toString()
				}
			}
		}
	}

	/**
	 * Animates the hint once per second: for "Calling", the text moves through "Calling     ",
	 * "Calling.    ", "Calling. .  ", "Calling. . ." and back again. Any previous animator is
	 * cancelled first so two listeners never write the same TextView.
	 */
	fun showStatusHintWithAnim(hint: String) {
		valueAnimator?.cancel()
		valueAnimator = null
		valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000)
		// A repeatCount of -1 repeats the animation until it is cancelled.
		valueAnimator?.repeatCount = -1
		valueAnimator?.addUpdateListener {
			val intValue = it.animatedValue as Int
			findViewById<TextView>(R.id.tv_call_status)?.text = (hint + scoreText[intValue % scoreText.size])
		}
		valueAnimator?.start()
	}

	override fun finishWithCallTimeOut() {
	}

	override fun finishRtc() {
		finish()
	}

	/**
	 * A null time leaves tv_time untouched.
	 */
	override fun showTime(time: String?) {
		time?.run {
			findViewById<TextView>(R.id.tv_time)?.visible()
			findViewById<TextView>(R.id.tv_time)?.text = time.toString()
		}
	}

	override fun onHeadsetStateChanged(connected: Boolean) {
	}
	
	/**
	 * Each new hint pushes back the dismissal. A hint at 0 s followed by another at 1.5 s hides
	 * the text at 3.5 s, not at 2 s.
	 */
	override fun showToastStatusHint(hint: String) {
		mMainHandler.removeCallbacks(mToastDismissRunnable)
		mMainHandler.post{
			findViewById<TextView>(R.id.tv_status)?.visible()
			findViewById<TextView>(R.id.tv_status)?.text = (hint)
		}
		mMainHandler.postDelayed(mToastDismissRunnable, 2000)
	}

	override fun onSwitchMicrophoneResult(enable: Boolean) {
		// The button is shown as selected when the microphone is disabled.
		findViewById<TextView>(R.id.tv_mute)?.setSelected(!enable)
	}

	override fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean) {
	}
	
	override fun getContentViewId() = R.layout.rtc_ui_activity_video_call

	override fun getContext(): VideoCallActivity = this
	
	/**
	 * The presenter must get both video views before the status callbacks arrive. initCurStatus
	 * reads the presenter, so it comes after init.
	 */
	override fun initEventAndData() {
		RtcStarer.setToastDelegate(this)
		presenter.init(findViewById<TXCloudVideoView>(R.id.flt_big_video),findViewById<TXCloudVideoView>(R.id.flt_min_video)) 
		RtcStarer.getCalleeInfo()?.run {
			ImageLoader.loadAvatar(icon, findViewById<ImageView>(R.id.iv_head))
			findViewById<TextView>(R.id.tv_name)?.setText(getFriendName())
		}
		RtcSensorListener(mActivity).init()
		keepScreenOn()
		initCurStatus()
		
		// The drag helper is created with dpx(90) and dpx(172). Its callbacks move the small video
		// through its constraint margins.
		var gf = GestureFloat(dpx(90), dpx(172))
		gf.setOnGestureBack(object : GestureFloat.OnGestureBack {
			override fun onMove(left:Int,top:Int) {
				val params:ConstraintLayout.LayoutParams = findViewById<TXCloudVideoView>(R.id.flt_min_video).layoutParams as ConstraintLayout.LayoutParams
				params.leftMargin = left
				params.topMargin = top
				findViewById<TXCloudVideoView>(R.id.flt_min_video).layoutParams = params
				findViewById<ConstraintLayout>(R.id.ctl_f).invalidate()
			}
			override fun onClick() {
				// Swapping the big and small feeds is only allowed once the call is connected.
				if (RtcStarer.getChatStatus()?.curStatus == RtcStatus.RTC_CONNECTED) {
					presenter.switchVideo()
				} else return
			}
		})
		findViewById<TXCloudVideoView>(R.id.flt_min_video).setOnTouchListener(gf)
	}


	override fun onStart() {
		super.onStart()
		RtcStarer.setToastDelegate(this)
	}

	override fun onResume() {
		RtcStarer.isOpenActivity = false
		super.onResume()
		RtcStarer.setToastDelegate(this)
	}

	override fun onPause() {
		super.onPause()
		RtcStarer.resetToastDelegate()
	}
	
	/**
	 * Every button uses the same 3-second throttleFirst, so one tap cannot trigger hang-up or
	 * accept twice.
	 */
	override fun initViewClick() {
		RxView.clicks(findViewById<TextView>(R.id.tv_refuse))
				.throttleFirst(MIN_CLICK_TIME, TimeUnit.SECONDS)
				.subscribe {
					log("tv_refuse  当前状态 ${RtcStarer.getCurStatus()}")
					presenter.hangUp()
				}
		RxView.clicks(findViewById<TextView>(R.id.tv_mute))
			.throttleFirst(MIN_CLICK_TIME, TimeUnit.SECONDS)
			.subscribe {
				log("tv_mute  当前状态 ${RtcStarer.getCurStatus()}")
				// tv_mute is labelled refuse while ringing and hang up while connected, so a tap
				// on it ends the call.
				presenter.hangUp()
			}
		
		RxView.clicks(findViewById<TextView>(R.id.tv_handsfree))
			.throttleFirst(MIN_CLICK_TIME, TimeUnit.SECONDS)
			.subscribe {
				log("tv_handsfree  当前状态 ${RtcStarer.getCurStatus()}")
				// Before the call connects, this button is "answer". The network check runs first,
				// and a failed check hangs up instead of accepting.
				if (isConnected) {
					presenter.switchCamera()
				} else {
					RtcStarer.checkNetWorkData(mActivity) {
						if (it) {
							presenter.acceptCall()
						} else {
							presenter.hangUp()
						}
					}
				}
			}
		RxView.clicks(findViewById<ImageView>(R.id.iv_float))
			.throttleFirst(MIN_CLICK_TIME, TimeUnit.SECONDS)
			.subscribe {
				//点击悬浮窗按钮
				showFloat()
			}
		// Tapping the background or the big video toggles the control overlay, but only after the
		// call has connected.
		findViewById<ConstraintLayout>(R.id.cl_content).setOnClickListener {
			setBanVisibility()
		}
		findViewById<TXCloudVideoView>(R.id.flt_big_video).setOnClickListener {
			setBanVisibility()
		}
		findViewById<TXCloudVideoView>(R.id.flt_min_video).setOnClickListener {
			if (RtcStarer.getChatStatus()?.curStatus == RtcStatus.RTC_CONNECTED) {
				presenter.switchVideo()
			} else return@setOnClickListener
		}
	}

	private fun setBanVisibility(){
		if (isConnected){
			// Showing the overlay restarts the 5 s hide timer. Hiding it by hand removes the
			// pending timer so it cannot fire later.
			if (findViewById<ConstraintLayout>(R.id.cl_content).isGone()){
				findViewById<ConstraintLayout>(R.id.cl_content).postDelayed(runs, 5000)
				findViewById<ConstraintLayout>(R.id.cl_content)?.visible()
			}else{
				findViewById<ConstraintLayout>(R.id.cl_content).removeCallbacks(runs)
				findViewById<ConstraintLayout>(R.id.cl_content)?.gone()
			}
		}
	}
	
	private val runs = Runnable {
		// Skips the view change once the activity is finishing.
		if (!isFinishing) {
			findViewById<ConstraintLayout>(R.id.cl_content)?.gone()
		}
	}
	
	private fun initCurStatus() {
		findViewById<TextView>(R.id.tv_mute)?.setSelected(!presenter.isMicrophoneEnable())
	}

	/**
	 * The activity closes only when RtcFloatManager reports that the floating window was shown;
	 * with delayFinish it waits 200 ms first.
	 */
	private fun showFloat(delayFinish: Boolean = false): Boolean {
		return RtcFloatManager.showCallFloat().also { show ->
			if (show) {
				if (delayFinish) {
					mMainHandler.postDelayed({ finish() }, 200)
				} else {
					finish()
				}
			}
		}
	}

	/**
	 * Every close path goes through here, so the presenter always removes its video views before
	 * the activity ends.
	 */
	override fun finish() {
		presenter.removeView()
		super.finish()
	}
	
	
	/**
	 * 解除页面常亮
	 */
	private fun closeKeepScreenOn() {
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
	}

	/**
	 * 页面常亮
	 */
	private fun keepScreenOn() {
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
	}

	override fun show(text: String) {
		showToastStatusHint(text)
	}

	/**
	 * Releases the keyguard lock, the presenter and any permission dialog. The animator is
	 * cancelled after super.onDestroy.
	 */
	override fun onDestroy() {
		mPermissionDispose?.dispose()
		mKeyguardLock?.reenableKeyguard()
		mKeyguardLock = null
		presenter.dispose()
		RtcStarer.dismissPermissionRequestDialog()
		super.onDestroy()
		valueAnimator?.cancel()
		valueAnimator = null
	}

	fun log(v: String) {
		Mloger.d("视频通话   $v")
	}

	/**
	 * Back is ignored, so the call screen can only be left through its own buttons, the floating
	 * window, or a status change.
	 */
	override fun onBackPressed() {
	}

	/**
	 * Volume keys claimed by RingtoneUtils.volumeProxy and the back key are consumed. All other
	 * keys go to the default handling.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		//拦截返回键和交给铃声处理的音量键
		if (RingtoneUtils.volumeProxy(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK) {
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

}
