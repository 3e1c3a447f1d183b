/*
 * Lays out word chips in wrapping rows and lets the user toggle them by tap, or by long press then
 * drag, reporting the selected words joined in list order after each change. addTextItems rebuilds
 * the chips and clears the selection. onMeasure and onLayout walk the chips with the same
 * row-wrapping rule, so placement matches the measured height. On touch-down a delayed long-press
 * runnable is posted; if it fires before the finger lifts, drag mode starts, and otherwise a lift
 * on the same chip toggles it.
 */
package com.jallalia.module.im.ui.chat.bang

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView

/**
 * 大爆炸（分词）：把拆出的词排成可换行的块，点按选中或取消，长按后滑动连续选中。
 * The selected words, in their order, are reported joined as one text.
 */
class BigBangLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    private val items = mutableListOf<TextView>()
    /**
     * Holds indices into items, so it is cleared whenever items is rebuilt; sorting the indices
     * restores the original word order.
     */
    private val selected = mutableSetOf<Int>()
    private var onSelectText: ((String) -> Unit)? = null

    private val gap = dp(6)
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
    private var isDragSelecting = false
    /** Whether the long-press drag selects (true) or clears (false) the words it passes. */
    private var dragSelects = true
    /**
     * Chip index under the last ACTION_DOWN, or -1 when the touch started outside every chip or
     * the gesture has ended.
     */
    private var downIndex = -1
    private val longPress = Runnable {
        if (downIndex >= 0) {
            isDragSelecting = true
            // Keeps a scrolling parent from taking the move events, so the drag keeps selecting
            // instead of scrolling.
            parent?.requestDisallowInterceptTouchEvent(true)
            // The first chip decides the mode: pressing an unselected chip makes the drag select,
            // and pressing a selected one makes it clear.
            dragSelects = downIndex !in selected
            setSelected(downIndex, dragSelects)
        }
    }

    /** 选中的词，按原文顺序 */
    val selectedTextList: List<String>
        get() = selected.sorted().map { items[it].text.toString() }

    fun setOnSelectTextListener(listener: (String) -> Unit) {
        onSelectText = listener
    }

    fun addTextItems(words: MutableList<String>) {
        removeAllViews()
        items.clear()
        selected.clear()
        words.forEach { word ->
            val tv = TextView(context)
            tv.text = word
            tv.gravity = Gravity.CENTER
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tv.setPadding(dp(10), dp(6), dp(10), dp(6))
            items.add(tv)
            addView(tv)
            // selected is empty at this point, so every chip starts in the normal colors.
            refreshItem(items.size - 1)
        }
        requestLayout()
    }

    /** 滚动时取消尚未触发的长按 */
    fun cancelLongClick() {
        removeCallbacks(longPress)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (child in items) {
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
            // Wraps only when the row already holds a chip, so a chip wider than the row still
            // gets a row of its own. With maxWidth 300, gap 6 and chips 120 wide, the second chip
            // fits at x=126 (ending at 246), and the third would end at 372, so it wraps.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + gap
                lineHeight = 0
            }
            x += child.measuredWidth + gap
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        // Only gaps between rows are counted, since y grows by a gap only on a wrap.
        val height = y + lineHeight + paddingTop + paddingBottom
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (child in items) {
            // Must use the same wrap rule as onMeasure, or chips would fall outside the measured
            // height.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + gap
                lineHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + gap
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val index = indexAt(event.x.toInt(), event.y.toInt())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downIndex = index
                isDragSelecting = false
                // Returning false when no chip was hit means this view gets no more events for
                // that gesture.
                if (index >= 0) postDelayed(longPress, longPressTimeout)
                return index >= 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragSelecting && index >= 0) setSelected(index, dragSelects)
            }
            MotionEvent.ACTION_UP -> {
                cancelLongClick()
                // A tap toggles only when the long press has not fired and the finger lifts on the
                // chip it went down on.
                if (!isDragSelecting && index >= 0 && index == downIndex) {
                    setSelected(index, index !in selected)
                }
                isDragSelecting = false
                downIndex = -1
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelLongClick()
                isDragSelecting = false
                downIndex = -1
            }
        }
        return true
    }

    private fun indexAt(x: Int, y: Int): Int = items.indexOfFirst {
        x >= it.left && x < it.right && y >= it.top && y < it.bottom
    }

    private fun setSelected(index: Int, select: Boolean) {
        // add and remove report whether the set changed, so moving repeatedly over the same chip
        // neither redraws it nor notifies the listener again.
        val changed = if (select) selected.add(index) else selected.remove(index)
        if (!changed) return
        refreshItem(index)
        onSelectText?.invoke(selectedTextList.joinToString(""))
    }

    private fun refreshItem(index: Int) {
        val on = index in selected
        val bg = GradientDrawable()
        bg.cornerRadius = dp(4).toFloat()
        bg.setColor(if (on) SELECTED_BG else NORMAL_BG)
        items[index].background = bg
        items[index].setTextColor(if (on) Color.WHITE else NORMAL_TEXT)
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, dp(6) gives 16.5 + 0.5, which is 17.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()

    private companion object {
        val SELECTED_BG = Color.parseColor("#29B46E")
        val NORMAL_BG = Color.parseColor("#F2F3F5")
        val NORMAL_TEXT = Color.parseColor("#333333")
    }
}
