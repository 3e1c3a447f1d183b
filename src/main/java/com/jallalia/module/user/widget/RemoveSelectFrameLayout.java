/*
 * A FrameLayout that watches every touch passing through it and, on a single tap, calls
 * turnOffSelectable on an attached QMUIQQFaceView2. dispatchTouchEvent feeds each event to a
 * lazily built GestureDetector and then still runs normal dispatch, so children get the same
 * touches. Taps do nothing until setQmuiqqFaceView2 supplies the view.
 */
package com.jallalia.module.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jallalia.lib.widget.face.QMUIQQFaceView2;

public class RemoveSelectFrameLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    private GestureDetector mGestureDetector = null;
    private QMUIQQFaceView2 qmuiqqFaceView2;

    public RemoveSelectFrameLayout(Context context) {
        super(context);
    }

    public RemoveSelectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoveSelectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setQmuiqqFaceView2(QMUIQQFaceView2 qmuiqqFaceView2) {
        this.qmuiqqFaceView2 = qmuiqqFaceView2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Built on the first touch rather than in the constructors, so each of the three
        // constructor paths ends up with a detector.
        if (null == mGestureDetector) {
            mGestureDetector = new GestureDetector(getContext(), this);
        }
        // The detector's result is ignored, so it never consumes the event.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Fires on the up event of a tap. Returning false from onDown does not stop this callback.
        if (qmuiqqFaceView2 != null) qmuiqqFaceView2.turnOffSelectable();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  float velocityY) {
        return false;
    }
}
