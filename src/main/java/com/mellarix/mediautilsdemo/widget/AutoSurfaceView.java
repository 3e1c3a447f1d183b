/*
 * A SurfaceView whose measured width can be fixed in pixels through setMeasure, while its height
 * always follows the size the parent passes in. onMeasure reads the stored width on each measure
 * pass.
 */
package com.mellarix.mediautilsdemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 可通过 setMeasure 指定测量宽度的 SurfaceView
 */
public class AutoSurfaceView extends SurfaceView {

    public float height1;
    /**
     * Width in pixels that onMeasure uses when it is greater than zero; the default 0 keeps the
     * parent's width.
     */
    public float width1;

    public AutoSurfaceView(Context context) {
        super(context);
    }

    public AutoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the values, so the new width applies at the next measure pass.
     */
    public void setMeasure(float width, float height) {
        this.width1 = width;
        this.height1 = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getSize ignores the spec mode, so an UNSPECIFIED spec can give 0 here.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 指定了宽度时使用指定宽度，高度始终取父布局给出的大小
        if (width1 > 0) {
            // The cast drops the fraction, so 300.7 becomes 300 px.
            width = (int) width1;
        }
        setMeasuredDimension(width, height);
    }
}
