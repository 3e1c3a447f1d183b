// Stand-in for ENViews (moe.codeest.enviews.ENDownloadView, not served): GSYVideoPlayer's loading indicator, a ring
// that turns while loading and is cleared by reset().
package moe.codeest.enviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ENDownloadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;
    private float angle;

    public ENDownloadView(Context context) {
        this(context, null);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void reset() {
        running = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // While running, this draws a 270° arc that moves 12° per frame, and each draw schedules
        // the next one. Otherwise it draws a full ring. The library's view plays a timed download
        // animation instead.
        canvas.drawArc(oval, angle, running ? 270 : 360, false, paint);
        if (running) {
            angle = (angle + 12) % 360;
            postInvalidateOnAnimation();
        }
    }
}
