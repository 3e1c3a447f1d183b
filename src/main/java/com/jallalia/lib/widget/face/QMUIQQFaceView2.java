package com.jallalia.lib.widget.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

/**
 * QMUI's QMUIQQFaceView with text selection: when selectable, a long press (or
 * performLongClickSelect) selects the whole text, highlights it and reports it to the
 * OnTextSelectListener; turnOffSelectable drops the selection.
 */
public class QMUIQQFaceView2 extends QMUIQQFaceView {
    private final SelectableHelper mSelectableHelper = new SelectableHelper();
    private int mSelectHighlightColor = 0x6600D394;
    private float mWindowDisHeight;
    private TextUtils.TruncateAt mEllipsize = TextUtils.TruncateAt.END;

    public QMUIQQFaceView2(Context context) {
        this(context, null);
    }

    public QMUIQQFaceView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUIQQFaceView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mSelectableHelper.isSelectable()) {
                    return false;
                }
                performLongClickSelect(new Point());
                return true;
            }
        });
        setLongClickable(false);
    }

    public void setSelectable(boolean selectable) {
        mSelectableHelper.setSelectable(selectable);
        setLongClickable(selectable);
        invalidate();
    }

    public void setSelectHighlightColor(int color) {
        mSelectHighlightColor = color;
        invalidate();
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        mEllipsize = where;
        super.setEllipsize(where);
    }

    /** The value last given to setEllipsize (QMUI's default END before that); QMUI has no getter. */
    public TextUtils.TruncateAt getEllipsize() {
        return mEllipsize;
    }

    public void setOnTextSelectListener(SelectableHelper.OnTextSelectListener listener) {
        mSelectableHelper.setOnTextSelectListener(listener);
    }

    /**
     * How far the window lies below the top of the screen; the point handed to onPerformShow is
     * moved up by it.
     */
    public void setWindowDisHeight(float windowDisHeight) {
        mWindowDisHeight = windowDisHeight;
    }

    /**
     * Selects the whole text; point is where the press was, in this view. The listener gets the
     * point in the window, above the view's top.
     */
    public void performLongClickSelect(Point point) {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return;
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        Point windowPoint = new Point(location[0] + point.x, (int) (location[1] + point.y - mWindowDisHeight));
        mSelectableHelper.select(text, 0, text.length(), windowPoint);
        invalidate();
    }

    /** Drops the selection and its highlight. */
    public void turnOffSelectable() {
        mSelectableHelper.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSelectableHelper.hasSelection()) {
            canvas.drawColor(mSelectHighlightColor);
        }
        super.onDraw(canvas);
    }
}
