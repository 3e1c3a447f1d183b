/*
 * Lays out a RecyclerView's items in a single horizontal row where each item overlaps the one
 * before it by a gap given in dp, and scrolls that row itself. onLayoutChildren measures every
 * item once in calculateChildrenSite, which stores each item's rectangle in content coordinates in
 * allItemRects. recycleAndFillView then attaches only the items whose rectangles meet the visible
 * window. scrollHorizontallyBy clamps the requested distance, moves horizontalScrollOffset and
 * fills again, so both paths share the offset, the rectangles and mTotalWidth, and the rectangles
 * must exist before any scroll reads them.
 */
package com.jallalia.lib.widget.manager

import android.content.Context
import android.graphics.Rect
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger

class CustomeLayoutManager(
        val context: Context,
        val dis: Int
) : LinearLayoutManager(context, HORIZONTAL, false) {

    /**
     * The rectangles are never shifted by scrolling; each one is turned into screen position only
     * when it is laid out, by subtracting horizontalScrollOffset.
     */
    private val allItemRects = SparseArray<Rect>() //key 是position 从0开始，value 是 item的边界Rect
    private val itemStates = SparseBooleanArray() //每个item是否显示在可见范围内
    /**
     * The clamp in scrollHorizontallyBy keeps this between 0 and mTotalWidth minus
     * horizontalSpace.
     */
    private var horizontalScrollOffset = 0 //偏移量 ，滑动的时候会改变
    private var mTotalWidth = 0 //所有item的宽和
    /**
     * This is the overlap in pixels between neighbouring items, converted once from the dis value
     * in dp.
     */
    private val disWidth = DensityUtil.dp2px(context, dis)

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Nothing is laid out during the pre-layout pass or when the adapter has no items.
        if (itemCount <= 0 || state.isPreLayout) return

        detachAndScrapAttachedViews(recycler) //把屏幕中的view添加进RecycleBin缓存
        calculateChildrenSite(recycler) //先计算出所有子View的位置
        recycleAndFillView(recycler, state) //第一次显示，从0开始到填充满是屏幕
    }

    /**
     * 计算所有的View的位置<br></br>
     * 利用sparseArray将子View的边界保存起来
     */
    private fun calculateChildrenSite(recycler: RecyclerView.Recycler) {
        //存储每个View显示的上下左右位置
        var left = 0
        var right = 0
        var top = 0
        var bottom = 0
        var viewWidth = 0
        var viewHeight = 0

        //这一步会将所有子view都添加进RecycleBin缓存中，记得拿到它的宽高
        val count = itemCount
        // Every position is fetched, attached and measured, not just the visible ones, so
        // decorated sizes with margins and decorations are known for all rectangles.
        for (i in 0 until count) {
            val itemView = recycler.getViewForPosition(i)
            addView(itemView)
            measureChildWithMargins(itemView, 0, 0)
            // The Rect passed here is discarded.
            calculateItemDecorationsForChild(itemView, Rect())

            //测量实际宽高
            viewWidth = getDecoratedMeasuredWidth(itemView)
            viewHeight = getDecoratedMeasuredHeight(itemView)

            //确定View的实际摆放位置
            top = 0
            right = left + viewWidth
            bottom = top + viewHeight
            //Rect对象的赋值应该是一行一行开始的，
            // 顺序是从左到右上到下一次添加，并且一行的Rect的Top是相同的
            var frame = allItemRects.get(i)
            if (frame == null)
                frame = Rect()
            frame.set(left, top, right, bottom)
            // The next item starts disWidth before this one ends. With widths 100 and disWidth 20,
            // the rects are 0–100, 80–180 and 160–260, and right ends at 260. mTotalWidth is then
            // at least horizontalSpace, so the scroll limit is never negative.
            left = left + viewWidth - disWidth
            allItemRects.put(i, frame)

            //itemState设置初始值
            itemStates.put(i, false)
        }
        //记录总宽
        mTotalWidth = Math.max(right, horizontalSpace)
    }

    /**
     * 回收复用或者创建子view<br></br>
     */
    private fun recycleAndFillView(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount <= 0 || state.isPreLayout) return
        //当前显示的区域
        val displayFrame = Rect(horizontalScrollOffset, 0, horizontalScrollOffset + horizontalSpace, verticalSpace)

        //复用(reuse)当前显示的上一屏用过的ItemView

        //找到已经超出屏幕的ItemView，准备回收
        val tempViewRect = Rect()
        var child: View
        // Walking from the last child down means removing child i does not shift the children not
        // yet visited.
        for (i in childCount - 1 downTo 0) {
            child = getChildAt(i) ?: continue
            tempViewRect.left = getDecoratedLeft(child)
            tempViewRect.top = getDecoratedTop(child)
            tempViewRect.right = getDecoratedRight(child)
            tempViewRect.bottom = getDecoratedBottom(child)
            if (!Rect.intersects(displayFrame, tempViewRect)) { //判断两个矩形是否相交
                removeAndRecycleView(child, recycler)
                itemStates.put(i, false)
            }
        }

        //直接通过布局信息判断是否还有可以复用或者创建的自View
        //显示子View
        //确定哪些需要显示，哪些需要重新用布局填充
        for (i in 0 until itemCount) {
            // With rectangles 0–100, 80–180 and 160–260 and a window of 150–450, only items 1 and
            // 2 intersect and are attached.
            if (Rect.intersects(displayFrame, allItemRects.get(i))) {
                val scrap = recycler.getViewForPosition(i)
                addView(scrap)
                measureChildWithMargins(scrap, 0, 0)
                //将这个item布局出来
                var frame = allItemRects.get(i)
                if (frame == null)
                    frame = Rect()
                // Subtracting the offset turns content coordinates into screen coordinates: at
                // offset 150, item 1 (80–180) is placed from -70 to 30.
                layoutDecoratedWithMargins(scrap,
                        frame.left - horizontalScrollOffset,
                        frame.top,
                        frame.right - horizontalScrollOffset,
                        frame.bottom)
                itemStates.put(i, true)
            }
        }
    }


    /**
     * 横向滚动 item跟着手指动
     */
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        var dx = dx
        // 先移除并且回收所有item View
        detachAndScrapAttachedViews(recycler)
        Mloger.e("--------dx==>$dx" +
                "-----horizontalScrollOffset==>" + (horizontalScrollOffset + dx) + "----totalWidth==>" +
                mTotalWidth + " ----getHorizontalSpace==> " + horizontalSpace)

        //实际要滑动的距离
        val travel: Int
        // With mTotalWidth 260 and horizontalSpace 200, the largest offset is 60, so at offset 50
        // a dx of 30 becomes a travel of 10, and a dx of -80 becomes -50.
        if (horizontalScrollOffset + dx < 0) {
            travel = -horizontalScrollOffset
        } else if (horizontalScrollOffset + dx > mTotalWidth - horizontalSpace) {
            travel = mTotalWidth - horizontalSpace - horizontalScrollOffset
        } else {
            travel = dx
        }
        dx = travel
        //这一步将实际滑动距离移动布局，即手指滑多大距离，自布局就动多大距离
        offsetChildrenHorizontal(-dx)
        horizontalScrollOffset += dx
        recycleAndFillView(recycler, state)
        // Returning less than the requested dx tells RecyclerView that the edge was reached.
        return dx
    }

    private val horizontalSpace: Int
        get() = width - paddingLeft - paddingRight

    private val verticalSpace: Int
        get() = height - paddingTop - paddingBottom

    /**
     * With HORIZONTAL orientation, LinearLayoutManager reports no vertical scrolling.
     */
    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    /**
     * This returns true even when everything fits; in that case mTotalWidth equals
     * horizontalSpace, so the clamp allows no travel.
     */
    override fun canScrollHorizontally(): Boolean {
        return true
    }
}
