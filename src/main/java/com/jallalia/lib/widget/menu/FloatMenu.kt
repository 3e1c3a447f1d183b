package com.jallalia.lib.widget.menu

import android.app.Activity
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.jallalia.lib.widget.R

/**
 * A floating menu opened at a touch point, showing its entries in a LongClickPopupView. Tapping an
 * entry reports the entry's view and position to the item click listener, then closes the menu.
 */
class FloatMenu(private val activity: Activity) : PopupWindow(activity) {

    /** The entries shown, in order. */
    val menuItemList: MutableList<MenuItem> = mutableListOf()

    private var onItemClickListener: ((View, Int) -> Unit)? = null
    private var menuView: LongClickPopupView? = null
    private var itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    private var orientation = ORIENTATION_AUTO

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * ORIENTATION_AUTO (2) opens the menu above the point when it fits there, else below it;
     * ORIENTATION_BELOW (3) always opens it below the point.
     */
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /** Entries with text only. */
    fun items(vararg items: String) {
        items(items.map { MenuItem(it, 0) }, itemWidth)
    }

    /** The entries to show, in a menu at least itemWidth pixels wide. */
    fun items(items: List<MenuItem>, itemWidth: Int) {
        this.itemWidth = itemWidth
        menuItemList.clear()
        menuItemList.addAll(items)
        val view = LongClickPopupView(activity)
        view.setBackgroundResource(R.drawable.widget_float_menu_bg)
        if (itemWidth > 0) view.minimumWidth = itemWidth
        view.setData(menuItemList, this, false, null)
        menuView = view
        contentView = view
    }

    fun notifyItemChange(position: Int) {
        menuView?.notifyItemChange(position)
    }

    /** Opens the menu at the given point on the screen. */
    fun show(point: Point) {
        val view = menuView ?: return
        if (activity.isFinishing) return
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val menuWidth = view.measuredWidth
        val menuHeight = view.measuredHeight
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val x = (point.x - menuWidth / 2).coerceIn(0, (screenWidth - menuWidth).coerceAtLeast(0))
        val y = if (orientation != ORIENTATION_BELOW && point.y - menuHeight > 0) {
            point.y - menuHeight
        } else {
            point.y
        }
        showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.START, x, y)
    }

    /** Click listener of the entry at position, bound by the menu's adapter. */
    inner class ItemOnClickListener(private val position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            onItemClickListener?.invoke(v, position)
            dismiss()
        }
    }

    /** Receives the quick-reply emoji tapped above the entries: its index and its text. */
    interface QuickReplyListener {
        fun replyContent(position: Int, content: String)
    }

    companion object {
        const val ORIENTATION_AUTO = 2
        const val ORIENTATION_BELOW = 3
    }
}
