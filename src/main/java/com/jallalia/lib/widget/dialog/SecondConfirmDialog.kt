/*
 * A bottom confirmation dialog with a title, a confirm button (tv_del) and a cancel button.
 * Chained setters store the title, the confirm text and color, and a callback, and convertView
 * applies them to the views. Confirm runs the callback and then dismisses; cancel only dismisses.
 */
package com.jallalia.lib.widget.dialog

import android.widget.TextView
import com.jallalia.lib.widget.R
import com.jallalia.utlis.extend.color

class SecondConfirmDialog : BaseNiceDialog() {

    private var title: String? = null
    private var confirm: String? = null
    /**
     * Null keeps the confirm button's text color from the layout.
     */
    private var confirmColor: Int? = null
    private var confirmListener: (() -> Unit)? = null

    init {
        this.showBottom = true
    }

    fun setConfirmTextColor(color: Int): SecondConfirmDialog {
        confirmColor = color
        return this
    }

    fun setTitle(title: String): SecondConfirmDialog {
        this.title = title
        return this
    }

    fun setConfirmListener(listener: () -> Unit): SecondConfirmDialog {
        this.confirmListener = listener
        return this
    }

    fun setConfirm(confirm: String): SecondConfirmDialog {
        this.confirm = confirm
        return this
    }

    /**
     * holder and dialog are nullable here, so each view lookup is null-safe and a null holder
     * leaves nothing bound.
     */
    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
        val title: TextView? = holder?.getView<TextView>(R.id.tv_title)
        val del: TextView? = holder?.getView<TextView>(R.id.tv_del)
        val cancel: TextView? = holder?.getView<TextView>(R.id.tv_cancel)

        // The title and confirm text replace the layout's text only when they have been set.
        this.title?.let { title?.setText(it) }
        this.confirm?.let { del?.setText(it) }

        del?.setOnClickListener {
            confirmListener?.invoke()
            dismiss()
        }

        confirmColor?.let {
            // The stored value goes through the color() extension before it is applied.
            del?.setTextColor(it.color())
        }

        cancel?.setOnClickListener {
            dismiss()
        }
    }

    override fun intLayoutId() = R.layout.dialog_second_confirm
}
