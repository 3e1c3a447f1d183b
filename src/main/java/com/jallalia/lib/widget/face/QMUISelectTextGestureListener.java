/*
 * A gesture listener bound to one QMUIQQFaceView2 that turns off that view's text selection on any
 * single tap, leaving selection handling in the view itself.
 */
package com.jallalia.lib.widget.face;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 点击则取消选择
 */
public class QMUISelectTextGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * May be null if the listener was built with null; the tap handler checks for this.
     */
    private QMUIQQFaceView2 qmuiqqFaceView2;

    public QMUISelectTextGestureListener(QMUIQQFaceView2 qmuiqqFaceView2) {
        this.qmuiqqFaceView2 = qmuiqqFaceView2;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 点击则取消
        if (qmuiqqFaceView2 != null) {
            qmuiqqFaceView2.turnOffSelectable();
        }
        // Returns the SimpleOnGestureListener default, false, so the tap is not reported as
        // consumed.
        return super.onSingleTapUp(e);
    }
}
