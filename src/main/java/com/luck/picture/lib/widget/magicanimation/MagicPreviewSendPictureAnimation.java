/*
 * Animates a view's width, rewriting its layout width on every frame, from the width it has when
 * the animation is built. The target is 160% of orWidth when the flag is set and orWidth itself
 * otherwise.
 */
package com.luck.picture.lib.widget.magicanimation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MagicPreviewSendPictureAnimation extends Animation {
    private int startWidth, orWidth, toWidth;
    private View view;
    public MagicPreviewSendPictureAnimation(View view, int orWidth, boolean isShowAnimationX){
        this.view = view;
        this.orWidth = orWidth;
        startWidth = view.getWidth();
        if (isShowAnimationX){
            // For example, an orWidth of 100 gives a target of 160.
            toWidth = (int) (this.orWidth * 1.6);
        }else{
            toWidth = this.orWidth;
        }
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Linear interpolation, truncated to an int. Going from 100 to 160, a time of 0.25 gives
        // 115.
        int newWidth = (int) (startWidth + (toWidth - startWidth) * interpolatedTime);
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = newWidth;
        view.setLayoutParams(lp);
        view.requestLayout();
    }
}
