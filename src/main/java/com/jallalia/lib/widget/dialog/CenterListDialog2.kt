/*
 * Builds the same centered or bottom list dialog as the string version, but each row pairs an
 * ItemCenterList, which supplies the title and icon, with a caller-chosen payload of type T. The
 * stored settings are read when convertView runs. convertView adds the title, then one row per
 * pair, then the cancel row when bottom is true, and finally passes the container to
 * convertListener. Tapping an enabled row hands the whole pair, including its payload, back to
 * itemListener and dismisses the dialog.
 */
package com.jallalia.lib.widget.dialog

import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import com.jallalia.lib.widget.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.color
import org.jetbrains.anko.setTextColorResource

/**
 * T is never inspected here; it is only carried through to the click callback.
 */
class CenterListDialog2<T>(var bottom: Boolean = false) : BaseNiceDialog() {

    private var title: String? = null
    /**
     * The first part of each pair drives display; the second is returned untouched on click.
     */
    private var content: Array<out Pair<ItemCenterList, T>>? = null
    /**
     * Indexed by row position, so when set it must be at least as long as content.
     */
    private var contentStyle: Array<out ContentStyle?>? = null
    /**
     * Zero-based row positions rendered disabled and left without a click listener.
     */
    private var disableIndexArray: IntArray? = null
    private var itemListener: ((Pair<ItemCenterList, T>) -> Unit)? = null
    private var convertListener: ((LinearLayout) -> Unit)? = null

    override fun intLayoutId() = if (bottom) R.layout.dialog_bottom_list else R.layout.dialog_center_list

    init {
        setShowBottom(bottom)
    }

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        holder.setLayoutParentRadius(R.id.llt, 16)
        val llt = holder.getView<LinearLayout>(R.id.llt)
        if (!title.isNullOrEmpty()) {
            val tv = TextView(context)
            tv.text = title
            tv.textSize = 14f
            tv.setTextColorResource(R.color.theme_sub_text_color)

            val lp = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // context!! throws if the dialog has no context at this point.
            lp.bottomMargin = DensityUtil.dp2px(context!!, 9)
            lp.topMargin = DensityUtil.dp2px(context!!, 26)
            lp.gravity = Gravity.CENTER_HORIZONTAL
            tv.layoutParams = lp
            tv.gravity = Gravity.CENTER_HORIZONTAL
            llt.addView(tv)
        }
        content?.forEachIndexed { i, p ->
            val view = LayoutInflater.from(context).inflate(R.layout.item_dialog_center, null)
            view.findViewById<TextView>(R.id.tv_item).text = p.first.title
            view.findViewById<TextView>(R.id.tv_item).compoundDrawablePadding = DensityUtil.dp2px(view.findViewById<TextView>(R.id.tv_item).context, 3)
            // The icon appears only when both conditions hold, so showIcon false hides it even
            // when leftIconRes is set.
            if (p.first.leftIconRes != 0 && p.first.showIcon) {
                view.findViewById<TextView>(R.id.tv_item).setCompoundDrawablesWithIntrinsicBounds(p.first.leftIconRes, 0, 0, 0)
            }

            // items whose index is in the disable list are not clickable
            val isEnabled = !(disableIndexArray?.contains(i) ?: false)
            view.findViewById<TextView>(R.id.tv_item).isEnabled = isEnabled

            contentStyle?.let {
                val style = it[i]
                if (style != null) {
                    view.findViewById<TextView>(R.id.tv_item).setTextColor(color(style.color))
                    view.findViewById<TextView>(R.id.tv_item).textSize = style.size.toFloat()
                    view.findViewById<TextView>(R.id.tv_item).typeface = Typeface.defaultFromStyle(if(style.isBold) Typeface.BOLD else Typeface.NORMAL)
                }
            }

            // For example, with setIndexDisable(intArrayOf(0)), the first row is disabled and
            // ignores taps, while the others still respond.
            if (isEnabled) {
                view.setOnClickListener {
                    // Passes the original pair object, so the caller gets back the same payload it
                    // supplied in setContent.
                    itemListener?.invoke(p)
                    dismiss()
                }
            }
            llt.addView(view)
        }



        if (bottom) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_dialog_cancel, null)
            view.findViewById<TextView>(R.id.tv_item).setOnClickListener {
                dismiss()
            }
            llt.addView(view)
        }
        // Called after all rows are added, so it can adjust the fully built list.
        convertListener?.invoke(llt)
    }


    /**
     * Row text override; color is a color resource, and size is applied in sp.
     */
    data class ContentStyle(
        @ColorRes
        val color: Int = 0,
        val size: Int = 0,
        val isBold: Boolean = true,
    )


    fun setTitle(title: String) = apply {
        this.title = title
    }



    fun setContent(vararg content: Pair<ItemCenterList, T>) = apply {
        this.content = content
    }

    /**
     * Returns this dialog through also, so it chains like the apply-based setters.
     */
    fun setContentStyle(vararg contentStyle: ContentStyle?) = also {
        this.contentStyle = contentStyle
    }

    fun setIndexDisable(array: IntArray) = apply {
        this.disableIndexArray = array
    }

    /**
     * The single click callback; it receives the full pair rather than a position.
     */
    fun setItemListener(listener: ((Pair<ItemCenterList, T>) -> Unit)) = apply {
        this.itemListener = listener
    }


    fun setConvertListener(listener: ((LinearLayout) -> Unit)) = apply {
        this.convertListener = listener
    }


}
