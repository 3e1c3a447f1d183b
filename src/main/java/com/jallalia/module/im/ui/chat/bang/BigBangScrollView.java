/*
 * A ScrollView that logs every change of scroll position and passes it on to at most one optional
 * listener. Callers attach the listener with setOnScrollingListener and detach it with
 * removeOnScrollingListener.
 */
package com.jallalia.module.im.ui.chat.bang;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class BigBangScrollView extends ScrollView {
    private static final String TAG ="BigBangScrollView";
    private OnScrollingListener scrollBottomListener;

    public BigBangScrollView(Context context) {
        super(context);
    }

    public BigBangScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigBangScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so its own scroll handling is finished before the log line
        // and the listener call.
        super.onScrollChanged(x, y, oldx, oldy);
        Log.d(TAG, "x=" + x + ", oldX=" + oldx + ", y=" + y + ", oldY=" + oldy);
        // The listener is optional. With none set, this class only logs scroll changes.
        if (null != scrollBottomListener) {
            scrollBottomListener.scrolling(x , y , oldx ,oldy );
        }
    }

    /**
     * Replaces any earlier listener, because only one is held at a time.
     */
    public void setOnScrollingListener(
            OnScrollingListener scrollBottomListener) {
        this.scrollBottomListener = scrollBottomListener;
    }

    public void removeOnScrollingListener() {
        this.scrollBottomListener = null;
    }

    /**
     * Receives the new position x, y and the previous position oldx, oldy, in pixels, exactly as
     * passed to onScrollChanged.
     */
    public interface OnScrollingListener {
        void scrolling(int x ,int y, int oldx ,int oldy);
    }
}
