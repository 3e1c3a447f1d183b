/*
 * A SmartRefreshLayout pull-to-refresh header that shows only a progress image, centred in the
 * layout. The constructor builds the image and colours it from the progress_color attribute, or
 * from a gray default. onStartAnimator starts the spinning when refreshing begins and onFinish
 * stops it. The other RefreshHeader callbacks do nothing.
 */
package com.jallalia.module.im.ui.chat.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.jallalia.module.im.R;
import com.jallalia.utlis.DensityUtil;
import com.scwang.smart.drawable.ProgressDrawable;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class CusClassicsHeader extends RelativeLayout implements RefreshHeader {
    /**
     * The image view that displays mProgressDrawable; onStartAnimator and onFinish both reach the
     * drawable through it.
     */
    protected ImageView mProgressView;
    protected ProgressDrawable mProgressDrawable;


    public CusClassicsHeader(Context context) {
        this(context, null);
    }

    public CusClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These styled attributes come from the XML attrs and must be recycled once the colour is
        // read, which happens at the end of the constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CusClassicsHeader);

        mProgressView = new ImageView(context);
        mProgressDrawable = new ProgressDrawable();
        mProgressView.setImageDrawable(mProgressDrawable);

        int primaryColor = ContextCompat.getColor(context,R.color.gray_66);
        // An unset progress_color falls back to gray_66.
        mProgressDrawable.setColor(ta.getColor(R.styleable.CusClassicsHeader_progress_color,primaryColor ));
        mProgressView.animate().setInterpolator(new LinearInterpolator());
        // The image is 20dp wide and 40dp tall, converted to pixels by DensityUtil.
        RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 20), DensityUtil.dp2px(context, 40));
        lpProgress.addRule(CENTER_IN_PARENT);
        lpProgress.addRule(LEFT_OF, widget_frame);
        mProgressView.animate().setInterpolator(new LinearInterpolator());
        addView(mProgressView, lpProgress);

        ta.recycle();

    }

    //<editor-fold desc="RefreshHeader">
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // With the Translate style, the header moves along with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {

    }

    private static final int widget_frame = android.R.id.widget_frame;


    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight) {
        ImageView progress = this.mProgressView;
        Drawable drawable = progress.getDrawable();
        // If the drawable is Animatable, it animates itself. Otherwise the view is rotated to
        // 36000 degrees (100 turns) over 100000 ms, which is one turn per second.
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable)drawable;
            animatable.start();
        } else {
            progress.animate().rotation(36000).setDuration(100000);
        }
    }


    @Override
    public int onFinish(RefreshLayout layout, boolean success) {

        ImageView progress = this.mProgressView;
        Drawable drawable = progress.getDrawable();
        // Only a running animation is stopped. In the rotation fallback, a zero duration makes the
        // view snap back to 0 degrees at once.
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable)drawable;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        } else {
            progress.animate().rotation(0).setDuration(0);
        }

        // The return value is the delay in milliseconds that the layout waits before closing the
        // header, here 100 ms.
        return 100;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is not supported, so onHorizontalDrag is never given work to do.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }
    //</editor-fold>


}
