/*
 * Implements a horizontal seek bar whose progress is an integer percentage kept between 0 and 100.
 * The constructor reads styled attributes once and builds the paints that onDraw uses to render a
 * full-width track, an active segment up to the progress point and an optional round thumb.
 * setProgress changes the value from code without notifying anyone. A touch that lands near the
 * current progress point starts a drag: move events recompute the percentage from the finger's x
 * and report it, and up or cancel reports the final value and ends the drag.
 */
package com.jallalia.lib.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ColorUtils;
import com.jallalia.lib.widget.R;

public class SliderSeekBar extends View {
    private static final String TAG = "WaveLineView";
    /**
     * Both shorter constructors chain here, so initAttr always runs before the first draw or
     * touch.
     */
    public SliderSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(attrs);
    }


    public SliderSeekBar(Context context) {
        this(context, null);
    }

    public SliderSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * 进度值
     */
    private int mPercent = 0;


    /**
     * 是否显示Slider
     */
    private boolean showThumb;
    /**
     * 轨道高度
     */
    private float trackHeight;
    private int trackColor;
    private int activeTrackColor;
    /**
     * 滑块
     */
    private float thumbRadius;
    private int thumbColor;
    private int thumbBorderColor;
    private float thumbBorderWidth;
    /**
     * Minimum half-size of the touch target around the progress point, fixed at 20dp in initAttr
     * rather than read from attributes.
     */
    private float cursorPadding;
    /**
     * 轨道画笔
     */
    private Paint trackPaint;
    /**
     * 激活的轨道画笔
     */
    private Paint activeTrackPaint;
    /**
     * 滑块边框画笔
     */
    private Paint thumbBorderPaint;
    /**
     * 滑块画笔
     */
    private Paint thumbPaint;

    /**
     * Written on each ACTION_DOWN and read only by that same event's hit test.
     */
    private float downX;
    private float downY;


    /**
     * Set only by a down event that hits the cursor and cleared on up or cancel; while it is
     * false, move, up and cancel events go to the default View handling.
     */
    private boolean isPressedCursor = false;


    /**
     * Defaults are a 1dp track, a 7dp thumb radius, a white thumb and no border; the TypedArray is
     * recycled before the paints are built.
     */
    private void initAttr(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SliderSeekBar);
        trackHeight = typedArray.getDimension(R.styleable.SliderSeekBar_ssbTrackHeight, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));
        trackColor = typedArray.getColor(R.styleable.SliderSeekBar_ssbTrackColor, ColorUtils.getColor(R.color.color_B4));
        activeTrackColor = typedArray.getColor(R.styleable.SliderSeekBar_ssbActiveTrackColor, ColorUtils.getColor(R.color.primary_color));
        thumbRadius = typedArray.getDimension(R.styleable.SliderSeekBar_ssbThumbRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics()));
        thumbColor = typedArray.getColor(R.styleable.SliderSeekBar_ssbThumbColor, Color.WHITE);
        thumbBorderColor = typedArray.getColor(R.styleable.SliderSeekBar_ssbThumbBorderColor, Color.TRANSPARENT);
        thumbBorderWidth = typedArray.getDimension(R.styleable.SliderSeekBar_ssbThumbBorderWidth, 0.0f);
        showThumb = typedArray.getBoolean(R.styleable.SliderSeekBar_ssbShowThumb, true);
        typedArray.recycle();
        cursorPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(trackHeight);
        // A round cap extends each line by half the track height beyond its endpoints.
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        activeTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeTrackPaint.setColor(activeTrackColor);
        activeTrackPaint.setStyle(Paint.Style.STROKE);
        activeTrackPaint.setStrokeWidth(trackHeight);
        activeTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        // thumbPaint exists only when showThumb is true, and onDraw touches it only inside the
        // same check.
        if (showThumb) {
            thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            thumbPaint.setColor(thumbColor);
            thumbPaint.setStyle(Paint.Style.FILL);

            // The border paint is created only for a positive width, so onDraw's null check is
            // what skips drawing the border.
            if (thumbBorderWidth > 0) {
                thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                thumbBorderPaint.setColor(thumbBorderColor);
                thumbBorderPaint.setStyle(Paint.Style.STROKE);
                thumbBorderPaint.setStrokeWidth(thumbBorderWidth);
            }
        }
    }


    /**
     * Cached content width and full height, refreshed in onDraw; only width is read, to skip
     * drawing.
     */
    private int width;
    private int height;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * set progress
     *
     * @param progress  progress
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0; unlike dragging, no listener callback
        // fires.
        if (progress >= 100) {
            mPercent = 100;
        } else if (progress <= 0) {
            mPercent = 0;
        } else {
            mPercent = progress;
        }
        postInvalidateDelayed(20);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((width != (getWidth() - getPaddingStart() - getPaddingEnd())) || (height != getHeight())) {
            width = getWidth() - getPaddingStart() - getPaddingEnd();
            height = getHeight();
        }
        // Content width of zero or less, for example when padding exceeds the view width, draws
        // nothing.
        if (width <= 0) {
            return;
        }

        float centerY = getHeight() / 2f;
        float rightX = getWidth() - getPaddingStart() - getPaddingEnd();
        float leftX = getPaddingStart();
        // rightX is the content width, not an edge: with width 300 and padding 20 on each side,
        // 50% gives 260 * 50 / 100 + 20 = 150.
        float cursorX = rightX * mPercent / 100f + leftX;

        // The track is inset by thumbRadius at both ends so that the thumb circle fits inside the
        // view at 0% and 100%.
        canvas.drawLine(getPaddingStart() + thumbRadius, centerY, getWidth() - getPaddingEnd() - thumbRadius, centerY, trackPaint);
        // At 0% cursorX equals paddingStart, which is left of the track start, so no active
        // segment is drawn.
        if (cursorX > getPaddingStart() + thumbRadius) {
            canvas.drawLine(getPaddingStart() + thumbRadius, centerY, cursorX, centerY, activeTrackPaint);
        }
        if (showThumb) {
            // The thumb centre is clamped to the track ends; with padding 20 and radius 14 at 0%,
            // cursorX moves from 20 to 34.
            if (cursorX < getPaddingStart() + thumbRadius) {
                cursorX = getPaddingStart() + thumbRadius;
            }
            if (cursorX > getWidth() - getPaddingEnd() - thumbRadius) {
                cursorX = getWidth() - getPaddingEnd() - thumbRadius;
            }
            if (thumbBorderPaint != null) {
                canvas.drawCircle(cursorX, centerY, thumbRadius, thumbBorderPaint);
            }
            // The fill shrinks by the border width so the border stroke stays visible; with no
            // border the width is 0 and the fill uses the full radius.
            canvas.drawCircle(cursorX, centerY, thumbRadius - thumbBorderWidth, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                // Same unclamped position formula as onDraw, before the thumb clamp is applied.
                float cursorX = getPaddingStart() + (getWidth() - getPaddingStart() - getPaddingEnd()) * mPercent / 100f;
                // With a 14px radius and 20dp equal to 40px, the hit box extends 40px on each side
                // of the cursor and of the vertical centre.
                float cursorWidth = Math.max(thumbRadius, cursorPadding);
                if (showThumb && Math.abs(downX - cursorX) <= cursorWidth && Math.abs(downY - (getHeight() / 2f)) <= cursorWidth) {
                    //按住当前滑块，拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (onProgressListener != null) {
                        onProgressListener.onDragStart();
                    }
                    isPressedCursor = true;
                    // Returning true claims the gesture, so this view receives the later move and
                    // up events.
                    return true;
                }

                // Without a thumb, the target is a full-height strip extending cursorPadding on
                // each side of the progress point.
                if (!showThumb) {
                    float centreX = (getWidth() - getPaddingEnd() - getPaddingStart()) * mPercent / 100f;
                    float leftX = centreX - cursorPadding + getPaddingStart();
                    float rightX = centreX + cursorPadding + getPaddingStart();
                    RectF rectF = new RectF(leftX, 0, rightX, getHeight());
                    if (rectF.contains(downX, downY)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (onProgressListener != null) {
                            onProgressListener.onDragStart();
                        }
                        isPressedCursor = true;
                        return true;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!isPressedCursor) {
                    return super.onTouchEvent(event);
                }
                float moveX = event.getX();
                float moveWidth = getWidth() - getPaddingEnd() - getPaddingStart();
                float moveStartPaddingX = getPaddingStart();
                int percent = 0;
                if (moveWidth > 0) {
                    // With x 150, start 20 and width 260, this gives (130 / 260) * 100 = 50; a
                    // touch left of the start gives a negative value, which is clamped to 0 below.
                    percent = (int) ((moveX - moveStartPaddingX) / moveWidth * 100f);
                }

                if (percent >= 100) {
                    mPercent = 100;
                } else if (percent <= 0) {
                    mPercent = 0;
                } else {
                    mPercent = percent;
                }
                if (onProgressListener != null) {
                    // Fires on every move event, even when the clamped value has not changed.
                    onProgressListener.onProgress(mPercent);
                }
                postInvalidate();
                return true;
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                if (!isPressedCursor) {
                    return super.onTouchEvent(event);
                }
                // Parent interception is re-enabled first, for cancel as well as up.
                getParent().requestDisallowInterceptTouchEvent(false);
                isPressedCursor = false;
                // The final value comes from this event's x, so a cancel also commits a position.
                float moveX = event.getX();
                float moveWidth = getWidth() - getPaddingEnd() - getPaddingStart();
                float moveStartPaddingX = getPaddingStart();
                int percent = 0;
                if (moveWidth > 0) {
                    percent = (int) ((moveX - moveStartPaddingX) / moveWidth * 100f);
                }

                if (percent >= 100) {
                    mPercent = 100;
                } else if (percent <= 0) {
                    mPercent = 0;
                } else {
                    mPercent = percent;
                }
                if (onProgressListener != null) {
                    // Up and cancel report only through onDragEnd; onProgress is not called for
                    // them.
                    onProgressListener.onDragEnd(mPercent);
                }
                postInvalidate();
                return true;
            }
        }

        return super.onTouchEvent(event);
    }


    /**
     * Holds a single listener, null until it is set; every callback site checks it for null.
     */
    private onProgressListener onProgressListener;

    /**
     * Callbacks arrive in drag order: onDragStart on a captured down, onProgress for each move and
     * onDragEnd on up or cancel, always with values from 0 to 100.
     */
    public interface onProgressListener {
        /**
         * 拖动开始
         */
        void onDragStart();

        /**
         * 进度改变
         *
         * @param progress 进度值
         */
        void onProgress(int progress);

        /**
         * 拖动结束
         *
         * @param progress 进度值
         */
        void onDragEnd(int progress);
    }


    /**
     * 设置进度监听
     *
     * @param progressListener progressListener
     */
    public void setOnProgressListener(onProgressListener progressListener) {
        // Replaces any previous listener; passing null stops all callbacks.
        this.onProgressListener = progressListener;
    }


}
