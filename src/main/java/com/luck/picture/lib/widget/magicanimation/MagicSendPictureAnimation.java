/*
 * Animates a view's width from its width at construction to either 160% of orWidth, when the flag
 * is set, or orWidth itself. Each frame it also sets a second view's alpha, so that view stays
 * hidden while the width is changing.
 */
package com.luck.picture.lib.widget.magicanimation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.mars.xlog.Mloger;

public class MagicSendPictureAnimation extends Animation {
    private int startWidth, orWidth, toWidth;
    private View view, alphaView;
    private boolean show = false;

    public MagicSendPictureAnimation(View view, int orWidth, boolean isShowAnimationX, View alphaView){
        this.alphaView = alphaView;
        this.view = view;
        this.orWidth = orWidth;
        // Kept so that each frame can tell whether this run expands or shrinks.
        this.show = isShowAnimationX;
        startWidth = view.getWidth();
        if (isShowAnimationX){
            toWidth = (int) (this.orWidth * 1.6);
        }else{
            toWidth = this.orWidth;
        }
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        Mloger.e("-----------interpolatedTime==>" + interpolatedTime);

        // Linear interpolation, truncated to an int. Going from 100 to 160, a time of 0.5 gives
        // 130.
        int newWidth = (int) (startWidth + (toWidth - startWidth) * interpolatedTime);
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = newWidth;
        view.setLayoutParams(lp);
        view.requestLayout();
        // alphaView only becomes visible once the expanding animation has finished
        if (show && interpolatedTime == 1){
            alphaView.setAlpha(1);
        }else{
            // When show is false, the alpha view stays hidden on every frame, including the last
            // one.
            alphaView.setAlpha(0);
        }
    }
}
