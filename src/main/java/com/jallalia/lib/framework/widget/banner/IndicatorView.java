/*
 * Draws a row of dots for a ViewPager, slides a filled dot with scroll progress, and can advance
 * pages every five seconds. setViewPager registers the view as a page-change listener.
 * onPageScrolled maps pager positions to a dot index and offset, and setPositionOffset stores them
 * and invalidates so onDraw repaints. In loop mode the adapter is taken to hold count real pages
 * plus one copy at each end; when scrolling goes idle on a copy, the pager jumps silently to the
 * matching real page. setViewPager and setCount must come before setAutoScrollEnable, and a posted
 * runnable keeps advancing the pager.
 */
package com.jallalia.lib.framework.widget.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

/**
 * 注意 viewpager是否需要循环
 */
public class IndicatorView extends View implements ViewPager.OnPageChangeListener {
    /**
     * 个数
     */
    private int num;

    /**
     * 空心点线条颜色
     */
    private int sttokeColor;

    /**
     * 实心点颜色
     */
    private int solidColor;

    /**
     * 指定半径
     */
    private float RADIUS = 5;

    /**
     * 所在的位置
     */
    private int position;

    /**
     * 所在位置的偏移量
     */
    private float positionOffset;
    /**
     * 实心
     */
    private Paint paint_solid;
    /**
     * 空心
     */
    private Paint paint_sttoke;

    /**
     * gravity
     */
    private static final int CENTER = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    /**
     * 0代表居中 1代表左边 2代表右边
     */
    private int gravity;
    private ViewPager mViewPager;
    /**
     * Number of real pages and dots; with the default of 1, autoScroll posts nothing until
     * setCount gives more than one.
     */
    private int count = 1;
    /**
     * Cleared while the user drags, so a pending auto-scroll run stops reposting; set again on
     * settling or idle.
     */
    private boolean isAutoScroll = true;
    private Bitmap bitmap_sttoke; // 未被点击 显示的图片
    private Bitmap bitmap_solid; // 被点击状态 显示的图片
    /**
     * When true, dots are drawn from bitmap_sttoke and bitmap_solid instead of circles, and the
     * paints are not used for them.
     */
    private boolean pointBitmapEnable = false;

    /**
     * 是否是循环轮播
     */
    private boolean isRecycle = true;
    private MyRunnable runnable;
    private boolean autoScrollEnable;
    /**
     * Item count of the pager adapter in loop mode, count plus one copy at each end; set only by
     * setCount.
     */
    private int adapterCount;
    /**
     * Last selected pager item, checked when scrolling goes idle to detect landing on an end copy.
     */
    private int lastPosition;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint_sttoke = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint_sttoke.setStyle(Style.STROKE);
        paint_sttoke.setColor(Color.parseColor("#e0e0e0"));

        paint_solid = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (solidColor == 0) {
            solidColor = Color.WHITE;
        }
        paint_solid.setColor(solidColor);
    }

    public void setSolidColor(@ColorRes int solidColor) {
        this.solidColor = getContext().getResources().getColor(solidColor);
        paint_solid.setColor(this.solidColor);
    }

    public void setSttokeColor(@ColorRes int sttokeColor) {
        this.sttokeColor = getContext().getResources().getColor(sttokeColor);
        paint_sttoke.setColor(this.sttokeColor);
    }

    /**
     * Converts the given dp value to pixels; the field default of 5 is used as pixels until this
     * is called.
     */
    public void setRADIUS(int RADIUS) {
        this.RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS, getResources().getDisplayMetrics());
    }

    public void setStrokeIndicatorStyle(Style style) {
        this.paint_sttoke.setStyle(style);
    }

    /**
     * num is the dot count, position the dot index and positionOffset the 0 to 1 progress toward
     * the next dot.
     */
    public void setPositionOffset(int position, float positionOffset, int num) {
        this.position = position;
        this.positionOffset = positionOffset;
        this.num = num;
        invalidate();
    }

    public void setBitmapSttoke(Bitmap bitmap_sttoke) {
        this.bitmap_sttoke = bitmap_sttoke;
    }

    public void setBitmapSolid(Bitmap bitmap_solid) {
        this.bitmap_solid = bitmap_solid;

    }

    public void setPointBitmapEnable(boolean enable) {
        this.pointBitmapEnable = enable;
    }

    // 0代表居中 1代表左边 2代表右边
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Throws unless setViewPager was called first, since the scheduled run reads mViewPager.
     */
    public void setAutoScrollEnable(boolean enable) {
        this.autoScrollEnable = enable;
        if (mViewPager == null) {
            throw new RuntimeException("要先设置viewPager");
        }
        autoScroll();
    }

    private void autoScroll() {
        if (runnable == null) {
            runnable = new MyRunnable(this);
        }
        // Removing before posting keeps at most one pending run, so repeated calls only restart
        // the 5 second wait.
        if (this.count > 1) {
            removeCallbacks(runnable);
            postDelayed(runnable, 5000);// 5秒轮播
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single page or none shows no indicator.
        if (num <= 1) {
            return;
        }
        float startX;
        if (gravity == LEFT) {
            startX = getPaddingLeft();
        } else if (gravity == CENTER) {
            // Each dot takes a slot 4 * RADIUS wide; with width 200, RADIUS 5 and num 3 the row is
            // 60 wide and starts at 70, putting dots at 70, 90 and 110.
            startX = (getWidth() - RADIUS * 4 * num) / 2;
        } else {
            // Any gravity other than LEFT or CENTER aligns the row to the right edge.
            startX = getWidth() - RADIUS * 4 * num;
        }

        for (int i = 0; i < num; i++) {

            drawPointBG(canvas, startX + RADIUS * 4 * i, getHeight() / 2 - RADIUS, RADIUS, paint_sttoke);
        }
        // The filled dot moves by positionOffset of a slot, so it slides from one dot to the next
        // during a swipe.
        drawPointTP(canvas, startX + RADIUS * 4 * position + RADIUS * 4 * positionOffset, getHeight() / 2 - RADIUS, RADIUS, paint_solid);
    }

    private void drawPointBG(Canvas canvas, float startX, float startY, float RADIUS, Paint paint_sttoke) {
        if (!pointBitmapEnable) {
            canvas.drawCircle(startX, startY, RADIUS, paint_sttoke);
        } else {
            canvas.drawBitmap(bitmap_sttoke, startX, startY, null);
        }
    }

    private void drawPointTP(Canvas canvas, float startX, float startY, float RADIUS, Paint paint_solid) {
        if (!pointBitmapEnable) {
            canvas.drawCircle(startX, startY, RADIUS, paint_solid);
        } else {
            canvas.drawBitmap(bitmap_solid, startX, startY, null);
        }
    }


    public void setViewPager(ViewPager vp) {
        mViewPager = vp;
        vp.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without looping, pager positions map straight to dot indices.
        if (!isRecycle) {
            setPositionOffset(position, positionOffset, count);
        } else {
            if (count > 1) {
                // With count 3 (adapterCount 5, real pages 1 to 3): the leading copy at 0 is
                // pinned to dot 0, page 3 keeps offset 0 so the dot doesn't slide toward the
                // trailing copy, and the copy at 4 becomes 3 then is capped to dot 2.
                if (position == adapterCount - 2) {
                    positionOffset = 0;
                }
                if (position == 0) {
                    position = 1;
                    positionOffset = 0;
                }
                position = position - 1; // 页面位置由1..count
                position = Math.min(position, count - 1);
                setPositionOffset(position, positionOffset, count);
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        this.lastPosition = position;

    }

    public void setIsRecycle(boolean isRecycle) {
        this.isRecycle = isRecycle;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:// 拖动状态
                if (runnable == null) {
                    runnable = new MyRunnable(this);
                }
                // Stops the pending auto-scroll while the user drags.
                removeCallbacks(runnable);
                isAutoScroll = false;
                break;
            case ViewPager.SCROLL_STATE_IDLE:// 空闲状态
                //循环轮播
                if (isRecycle) {
                    // 让无限轮播不卡页
                    if (lastPosition == count + 1) {
                        // Landing on the trailing copy (count + 1) jumps without animation to real
                        // page 1, and landing on the leading copy 0 jumps to real page count, so
                        // the loop appears endless.
                        mViewPager.setCurrentItem(1, false);
                    } else if (lastPosition == 0) {
                        mViewPager.setCurrentItem(count, false);
                    }
                }
                // Restarts the 5 second countdown whenever scrolling ends.
                isAutoScroll = true;
                autoScroll();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:// 松手滚动中
                isAutoScroll = true;
                break;
            default:
                break;
        }

    }

    /**
     * In loop mode the pager adapter must hold count + 2 items for the position mapping and
     * end-copy jumps to line up.
     */
    public void setCount(int count) {
        this.count = count;
        adapterCount = this.count + 2;
    }

    /**
     * Holds the view through a WeakReference so a pending post doesn't keep it reachable; each run
     * reposts itself, and the chain stops while auto scroll is off or the user drags, until
     * autoScroll posts again.
     */
    private static class MyRunnable implements Runnable {
        private final WeakReference<IndicatorView> reference;

        public MyRunnable(IndicatorView view) {
            reference = new WeakReference<IndicatorView>(view);

        }

        @Override
        public void run() {
            IndicatorView view = reference.get();
            if (view != null) {
                if (view.isAutoScroll &&view.autoScrollEnable) {
                    int currentItem = view.mViewPager.getCurrentItem();
                    // Loop mode advances to currentItem % count + 1, so with count 3 item 1 goes
                    // to 2 and 2 to 3; otherwise (currentItem + 1) % count wraps the last page
                    // back to 0.
                    view.mViewPager.setCurrentItem(
                            view.isRecycle ? (currentItem % view.count + 1) : (currentItem + 1) % view.count, true); // 这里只是滚动一位 //循环轮播

                    // 延时5秒开启轮播
                    view.postDelayed(this, 5000);
                }
            }
        }
    }
}
