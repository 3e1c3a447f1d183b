/*
 * Draws grid lines over a RecyclerView laid out in mColumn columns and adds bottom spacing to
 * last-row items. The constructor reads the theme's listDivider drawable, which is read through
 * !!. Its intrinsic height sets both the bottom offset in getItemOffsets and how far vertical
 * lines in the last row are extended. Drawing loops over attached children by index, while offsets
 * use each item's layout position against the total count.
 */
package com.jallalia.lib.sticket.widght

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jallalia.lib.sticket.R
import com.jallalia.utlis.DensityUtil

class RecyclerGridDecoration : RecyclerView.ItemDecoration {
    private val attrs = intArrayOf(android.R.attr.listDivider)
    private var divider: Drawable?
    private var mContext: Context? = null
    private var mColumn = 0
    private var mTotalCount = 0
    private var isAllScreen = false

    /**
     * column is used as a modulus in both drawing and offsets, so it must be positive. A
     * totalCount of 0 makes getItemOffsets fall back to state.itemCount.
     */
    constructor(context: Context, column: Int = 0, totalCount: Int = 0) : super() {
        val array = context.obtainStyledAttributes(attrs)
        divider = array.getDrawable(0)
        array.recycle()
        mContext = context
        mColumn = column
        mTotalCount = totalCount
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        drawLine(parent, c)
    }

    /**
     * Builds a fresh paint on each pass, using color_69 at 0.5dp. A first-column child draws a top
     * line from its left edge to the screen's right edge. A child outside the last column draws a
     * line along its right edge, and a last-row child draws a bottom line.
     */
    private fun drawLine(parent: RecyclerView, c: Canvas) {
        // 表格线的画笔
        val paint = Paint()
        paint.color = mContext?.resources!!.getColor(R.color.color_69, null)
        paint.strokeWidth =DensityUtil.dp2px(mContext!!,0.5f);

        val childCount = parent.childCount
        // Drawing uses the visible child count, while getItemOffsets uses the total item count.
        val mTotalCount = parent.childCount


        for (i in 0 until childCount) {
            var view =parent.getChildAt(i)
            var x =view.x
            var y =view.y
            var width =view.width;
            var height =view.height;

            if (i % mColumn == 0) {
                // 第一列画上方的线
                view =parent.getChildAt(i)
                x =view.x
                y =view.y
                c.drawLine(x, y, DensityUtil.getScreenWidth(mContext!!).toFloat(), y, paint)
            }
            // 除去右边那一列
            if ((i + 1) % mColumn != 0) {
                // 画右边的线
                c.drawLine(x+width, y, x+width, y + height, paint)
            }
            // In the full-screen variant, the bottom line runs to the screen's right edge instead
            // of stopping at the child's right edge.
            if (isAllScreen) {
                val extra = mTotalCount % mColumn // 总数除以列数的余数
                // 底部画线
                val implicitPosition = mTotalCount - i // 索引
                if (implicitPosition <= extra || implicitPosition <= mColumn && extra == 0) {
                    // 这两种情况，我们认为线是在底部
                    c.drawLine(
                        x,
                        y + height,
                        DensityUtil.getScreenWidth(mContext!!).toFloat(),
                        y + height,
                        paint
                    )
                    // 补充由于线在底部线，线记录的bottom线在分割线bottom线下
                    c.drawLine(
                        x+width,
                        y,
                        x+width,
                        y + height + divider!!.intrinsicHeight / 2,
                        paint
                    )
                }
            }else{
                // Bottom-row test. With 7 children and 3 columns, extra is 1, so only i 6
                // (implicitPosition 1) matches. With 6 children, extra is 0, so i 3 to 5
                // (implicitPosition 3, 2 and 1, each ≤ 3) match.
                val extra = mTotalCount % mColumn // 总数除以列数的余数
                // 底部画线
                val implicitPosition = mTotalCount - i // 索引
                if (implicitPosition <= extra || implicitPosition <= mColumn && extra == 0) {
                    // 这两种情况，我们认为线是在底部
                    c.drawLine(
                        x,
                        y + height,
                        x+width,
                        y + height,
                        paint
                    )
                    // 补充由于线在底部线，线记录的bottom线在分割线bottom线下
                    c.drawLine(
                        x+width,
                        y,
                        x+width,
                        y + height + divider!!.intrinsicHeight / 2,
                        paint
                    )
                }
            }

        }
    }

    /**
     * Gives only last-row items a bottom offset equal to the divider height. For example, with 10
     * items in 4 columns, extra is 2. Position 8 gives implicitPosition 2 ≤ 2, so bottom is the
     * divider height. Position 7 gives 3, which is above extra with extra nonzero, so bottom is 0.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val currentPosition = parent.getChildLayoutPosition(view) // 当前Item索引
        // A total of 0 (the default) means the adapter's current item count.
        val totalCount = if (mTotalCount > 0) mTotalCount else state.itemCount
        val extra = totalCount % mColumn // 总数除以列数的余数
        // 底部不画线, 得到索引
        val implicitPosition = totalCount - currentPosition // 索引
        // 两种情况是底部的
        val bottom = if (implicitPosition > extra && (implicitPosition > mColumn || extra != 0)
        ) {
            0
        } else {
            divider!!.intrinsicHeight
        }
        // 参照线的位置去补充
        outRect[0, 0, 0] = bottom
    }
}
