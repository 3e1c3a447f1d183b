/*
 * A bar holding a back button and a select button that slide apart and back together. init
 * inflates the layout, keeps both buttons in public fields and hides the bar. startAnim shows the
 * bar and moves the buttons 120 dp outward over 250 ms. stopAnim moves them back to the centre and
 * hides the bar when that animation ends.
 */
package com.mellarix.mediautilsdemo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mellarix.mediautilsdemo.R;
import com.mellarix.mediautilsdemo.Utils;

/**
 * 返回、选择按钮向两侧展开的动画视图
 */
public class SendView extends RelativeLayout {

    // 返回
    public RelativeLayout backLayout;
    // 选择
    public RelativeLayout selectLayout;

    /**
     * Slide distance in pixels, converted from 120 dp once, so the open and close animations cover
     * the same distance.
     */
    private int translationX;

    public SendView(Context context) {
        super(context);
        init(context);
    }

    public SendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The bar is as wide as the screen and 180 dp tall; the same params are reused for the
        // inflated root.
        LayoutParams lp = new LayoutParams(Utils.getWidthPixels(context), Utils.dp2px(context, 180));
        setLayoutParams(lp);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_view_send_btn, null, false);
        root.setLayoutParams(lp);
        backLayout = root.findViewById(R.id.return_layout);
        selectLayout = root.findViewById(R.id.select_layout);
        addView(root);
        translationX = Utils.dp2px(context, 120);

        // The bar takes no space until startAnim makes it visible.
        setVisibility(GONE);
    }

    public void startAnim() {
        setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // Back moves left and select moves right from 0, so each call starts from the centre. At a
        // density of 3, 120 dp is 360 px in each direction.
        animatorSet.playTogether(ObjectAnimator.ofFloat(backLayout, "translationX", 0, -translationX),
                ObjectAnimator.ofFloat(selectLayout, "translationX", 0, translationX));
        animatorSet.setDuration(250).start();
    }

    public void stopAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Starts from the fully spread positions wherever the buttons are, so calling this
        // mid-open makes them jump outward first.
        animatorSet.playTogether(ObjectAnimator.ofFloat(backLayout, "translationX", -translationX, 0),
                ObjectAnimator.ofFloat(selectLayout, "translationX", translationX, 0));
        // The view hides once the 250 ms return has finished.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        animatorSet.setDuration(250).start();
    }
}
