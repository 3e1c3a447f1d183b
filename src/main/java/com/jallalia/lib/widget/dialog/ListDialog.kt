/*
 * A list dialog shown at the bottom of the screen, with one tappable row per item and a cancel
 * button. convertView builds a 56dp TextView for each item pair and appends it to ll_content.
 * Tapping a row passes the row's label to the click callback, clears the callback and dismisses;
 * cancel clears the callback without calling it.
 */
package com.jallalia.lib.widget.dialog

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.lib.widget.R
import com.jallalia.utlis.DensityUtil
import org.jetbrains.anko.textColorResource

class ListDialog : BaseNiceDialog() {

    private var items: List<Pair<String, Int>> = ArrayList()
    private var onItemClickListener: ((String) -> Unit)? = null

    /**
     * Sets the base class's showBottom flag for every instance.
     */
    init {
        this.showBottom = true
    }

    override fun intLayoutId() = R.layout.layout_list_dialog

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        val llContent = holder.getView<LinearLayout>(R.id.ll_content)
        val tvCancel = holder.getView<TextView>(R.id.tv_cancel)

        // In each pair, first is the label and second is a drawable resource id placed on the
        // left; 0 means the row has no icon.
        for (item in items) {
            val textView = TextView(llContent.context).apply {
                // 56dp converted to pixels for the current screen density.
                height = DensityUtil.dp2px(llContent.context, 56)
                setBackgroundResource(R.drawable.ripple_white)
                gravity = Gravity.CENTER
                textColorResource = R.color.gray_3a
                textSize = 16f
                text = item.first
                if (item.second != 0) {
                    setCompoundDrawablesWithIntrinsicBounds(item.second, 0, 0, 0)
                }
                setOnClickListener {
                    onItemClickListener?.invoke(item.first)
                    // Clearing the callback after its first call means a second tap before the
                    // dismissal finishes cannot fire it again.
                    onItemClickListener = null
                    dismiss()
                }
            }
            llContent.addView(textView)
        }

        tvCancel.setOnClickListener {
            onItemClickListener = null
            dismiss()
        }
    }

    /**
     * Read only when convertView runs, so it has to be set before the dialog is shown.
     */
    fun setStringList(items: List<Pair<String, Int>>): ListDialog {
        this.items = items
        return this
    }

    fun setOnItemClickListener(listener: (String) -> Unit): ListDialog {
        onItemClickListener = listener
        return this
    }

    interface OnItemClickListener {
        fun onItemClick(item: String)
    }
}
