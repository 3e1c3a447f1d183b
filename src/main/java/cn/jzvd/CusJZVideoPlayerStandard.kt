/*
 * Extends the standard video player so that a long press, a tap on the video and a tap on retry
 * reach listeners set by the caller. Each touch goes to a gesture detector before the base player
 * handles it. The detector reports long presses. The player's UI toggle reports taps, along with
 * whether the bottom controls are now visible. releaseListener clears the detector and all three
 * stored listeners.
 */
package cn.jzvd

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.jallalia.lib.api.arouter.AroProviderApi

class CusJZVideoPlayerStandard @JvmOverloads constructor(context: Context, var attrs: AttributeSet? = null) :
        JzvdStd(context, attrs), GestureDetector.OnGestureListener {
    private var mListener: OnLongClickListener? = null
    private var mOnClickListener: OnClickListener? = null
    var detector: GestureDetector? = null
    private var mWindowClickListener: ((Boolean) -> Unit)? = null

    /** The cover shown before playback (posterImageView of the player). */
    val thumbImageView: ImageView?
        get() = posterImageView

    /**
     * A tap on retry after a failed load goes to the listener, which loads the media again.
     */
    fun setOnRereyClickListener(listener: () -> Unit) {
        // When mRetryBtn is null the listener is not attached at all.
        mRetryBtn?.setOnClickListener { listener() }
    }

    /**
     * Hears each tap on the video with whether the controls are now shown.
     */
    fun setOnWindowClickListener(listener: (Boolean) -> Unit) {
        mWindowClickListener = listener
    }

    init {
        // The player passes itself as the gesture listener, so the onDown to onFling overrides
        // below decide what the detector reports.
        detector = GestureDetector(context, this)
    }

    override fun onLongPress(e: MotionEvent) {
        if (mListener != null) {
            mListener!!.onLongClick(this)
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Only these three controls are checked against the call state; taps on every other view
        // go straight to the base handling.
        if (id == R.id.iv_control || id == R.id.retry_btn || id == R.id.start) {//点击控制按钮
            // A null call API counts as no call. While a call is in progress, taps on these
            // controls are dropped.
            if (AroProviderApi.getCallApi()?.isRtcCallIng() == true) {//通话进行中 不响应点击
            } else {
                super.onClick(v)
            }
        } else {
            super.onClick(v)
        }
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // After releaseListener the detector is null and this step is skipped; the result of
        // super.onTouch alone decides whether the event is consumed.
        detector?.onTouchEvent(event)
        return super.onTouch(v, event)
    }

    /**
     * onTouch discards the detector's return value, so these true results consume nothing.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    /**
     * The listener is stored rather than passed to the base view, and only onLongPress fires it.
     */
    override fun setOnLongClickListener(l: OnLongClickListener?) {
        mListener = l
    }

    /**
     * The listener is stored rather than passed to the base view, and only onClickUiToggle fires
     * it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        mOnClickListener = l
    }

    override fun onClickUiToggle() {
        super.onClickUiToggle()
        if (mOnClickListener != null) {
            mOnClickListener!!.onClick(this)
        }
        // Visibility is read after super has toggled the UI, so the flag gives the state after
        // this tap.
        mWindowClickListener?.invoke(bottomContainer?.visibility == View.VISIBLE)
    }

    fun releaseListener() {
        // Drops the detector and the listeners so none of them fire after release.
        detector = null
        mListener = null
        mOnClickListener = null
        mWindowClickListener = null
    }
}
