/*
 * Draws an already-blurred bitmap scaled to fill this view's measured size, clipped to a rounded
 * rectangle, and then paints the overlay colour over it using the same rounded rectangle. Both
 * passes reuse one RectF and one Paint, and the Paint is reset between them.
 */
package com.luck.picture.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

public class RoundCornerBlurView extends AnyViewRealtimeBlurView {
    // 圆角
    private RectF mRectF = new RectF();
    private Paint mPaint = new Paint();

    public RoundCornerBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawBlurredBitmap(
        Canvas canvas,
        Bitmap blurredBitmap,
        int overlayColor,
        float cornerRadius
    ) {
        // The rectangle's left and top stay at 0 from construction, so only right and bottom need
        // updating to cover the whole view.
        mRectF.right = getMeasuredWidth();
        mRectF.bottom = getMeasuredHeight();

        mPaint.reset();
        mPaint.setAntiAlias(true);
        // 利用高斯模糊后的Bitmap构造一个BitmapShader
        BitmapShader bitmapShader = new BitmapShader(
            blurredBitmap,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        );
        Matrix matrix = new Matrix();
        // Stretches the bitmap to the view's size on each axis. For example, a 100x50 bitmap in a
        // 400x200 view gets a scale of 4 on both axes.
        matrix.postScale(mRectF.width() / blurredBitmap.getWidth(), mRectF.height() / blurredBitmap.getHeight());
        bitmapShader.setLocalMatrix(matrix);
        mPaint.setShader(bitmapShader);
        // Force the radius of our RectF to our cornerRadius.
        canvas.drawRoundRect(
            mRectF,
            cornerRadius,
            cornerRadius,
            mPaint
        );

        // The reset removes the shader, so the overlay pass draws only the flat overlay colour.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(overlayColor);
        canvas.drawRoundRect(
            mRectF,
            cornerRadius,
            cornerRadius,
            mPaint
        );
    }
}
