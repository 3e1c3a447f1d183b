/*
 * Turns touches on a frame layout into click and long-click callbacks through a gesture detector.
 * The view registers itself as its own touch listener, and onTouch hands each event to the
 * detector. The detector then calls the stored listeners on a single tap up or a long press.
 */
package cn.jzvd

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class LongClickFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {
    private var mLongClickListener: OnLongClickListener? = null
    private var mOnClickListener: OnClickListener? = null
    private var mGestureDetector: GestureDetector? = null

    init {
        // The overrides below store listeners without passing them to the base view, so this touch
        // path is the only way they fire.
        setOnTouchListener(this)
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true makes onTouch consume the down event, so the rest of the gesture is
            // delivered here.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                if (mLongClickListener != null) {
                    mLongClickListener!!.onLongClick(this@LongClickFrameLayout)
                }
            }

            // This fires when the finger lifts, even if a second tap follows.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (mOnClickListener != null) {
                    mOnClickListener!!.onClick(this@LongClickFrameLayout)
                }
                return true
            }
        })
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        mLongClickListener = l
    }

    override fun setOnClickListener(l: OnClickListener?) {
        mOnClickListener = l
    }

    /**
     * The detector's result decides whether the event is consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return if (mGestureDetector != null) {
            mGestureDetector!!.onTouchEvent(event)
        } else {
            false
        }
    }
}
