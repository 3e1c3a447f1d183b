/*
 * Animates a view's width by rewriting its layout width on every frame. The start width is read
 * from the view when the animation is built. A view already at orWidth grows to 110% of it, and
 * any other width returns to orWidth, so repeated runs switch between the two sizes.
 */
package com.luck.picture.lib.widget.magicanimation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.mars.xlog.Mloger;

public class MagicOriginalPictureAnimation extends Animation {
    private int startWidth, orWidth, toWidth;
    private View view;
    public MagicOriginalPictureAnimation(View view, int orWidth){
        this.view = view;
        this.orWidth = orWidth;
        startWidth = view.getWidth();
        if (startWidth == this.orWidth){
            // For example, an orWidth of 200 gives a target of 220.
            toWidth = (int) (this.orWidth * 1.1);
        }else{
            toWidth = this.orWidth;
        }
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Linear interpolation, truncated to an int. Going from 200 to 220, a time of 0.5 gives
        // 210.
        int newWidth = (int) (startWidth + (toWidth - startWidth) * interpolatedTime);
        Mloger.e("------newWidth==>" + newWidth + "----startWidth==>" + startWidth + "----toWidth==>" + toWidth + "----interpolatedTime==>" + interpolatedTime);
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = newWidth;
        view.setLayoutParams(lp);
        view.requestLayout();
    }
}
