package com.jallalia.module.im.widget.selecttexthelper

import android.graphics.Point

/**
 * SelectableTextHelper 的回调：选中文字、显示菜单、关闭菜单。
 */
interface OnTextSelectListener {
    /** content is the selected text, start and end its offsets in the TextView. */
    fun onTextSelected(content: CharSequence?, start: Int, end: Int)

    /** point is where the menu should appear, on screen; isLongClick when opened by a long press. */
    fun onPerformShow(point: Point, isLongClick: Boolean)

    /** isDrag when the menu closes because a handle is being dragged. */
    fun onPerformDismiss(isDrag: Boolean)
}
