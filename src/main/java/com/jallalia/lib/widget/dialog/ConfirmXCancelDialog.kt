/*
 * A dialog with an optional title, content text, confirm button and close icon. Chained setters
 * only store values in fields, and convertView copies them onto the inflated views when the base
 * dialog binds its layout. Title and content are hidden when null or empty, and the title's size
 * and color depend on whether content is shown. The confirm button and the close icon each run
 * their own optional callback and then dismiss the dialog.
 */
package com.jallalia.lib.widget.dialog

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.lib.widget.R

class ConfirmXCancelDialog : BaseNiceDialog() {

    private var title: String? = null
    private var content: String? = null
    private var confirm: String? = null
    private var cancel: String? = null
    /**
     * Applied to the content TextView's gravity; it is changed through setContentGray.
     */
    private var gravity: Int = Gravity.CENTER
    private var closeVisible: Boolean = false
    /**
     * A View visibility constant (VISIBLE, INVISIBLE or GONE) that is passed straight to the
     * confirm button.
     */
    private var comfirmVisible: Int = View.VISIBLE
    private var confirmListener: (() -> Unit)? = null
    private var closeListener: (() -> Unit)? = null

    override fun intLayoutId() = R.layout.dialog_confirm_x_cancel


    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        // When no confirm text was set, the button keeps the text from the layout.
        confirm?.let {
            holder.setText(R.id.tv_confirm, it)
        }
        val contentView = holder.getView<TextView>(R.id.tv_content)
        contentView.gravity = gravity
        // The close icon is shown only when enabled; by default it is GONE.
        if (closeVisible) {
            holder.setVisibility(R.id.iv_x, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.iv_x, View.GONE)
        }
        holder.setVisibility(R.id.tv_confirm, comfirmVisible)

        if (!title.isNullOrEmpty()) {
            holder.setVisibility(R.id.tv_title, View.VISIBLE)
            holder.setText(R.id.tv_title, title)
        } else {
            holder.setVisibility(R.id.tv_title, View.GONE)
        }

        // With content present, the title is styled as a heading at 17sp in gray_3a. With no
        // content the title stands alone at 15sp in gray_23, for example a title-only prompt.
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        if (!content.isNullOrEmpty()) {
            holder.setVisibility(R.id.tv_content, View.VISIBLE)
            holder.setText(R.id.tv_content, content)
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.gray_3a))
        } else {
            holder.setVisibility(R.id.tv_content, View.GONE)
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.gray_23))
        }

        // The callback is invoked first and the dialog is dismissed afterwards; with no callback
        // set, a click only dismisses.
        holder.setOnClickListener(R.id.tv_confirm) {
            confirmListener?.invoke()
            dismiss()
        }
        holder.setOnClickListener(R.id.iv_x) {
            closeListener?.invoke()
            dismiss()
        }
    }

    /**
     * Each setter returns this for chaining and takes effect only when convertView next runs.
     */
    fun setConfirm(confirm: String): ConfirmXCancelDialog {
        this.confirm = confirm
        return this
    }

    fun setCancel(cancel: String): ConfirmXCancelDialog {
        this.cancel = cancel
        return this
    }

    fun setContent(content: String): ConfirmXCancelDialog {
        this.content = content
        return this
    }

    fun setContentGray(gravity: Int): ConfirmXCancelDialog {
        this.gravity = gravity
        return this
    }

    fun setTitle(title: String): ConfirmXCancelDialog {
        this.title = title
        return this
    }

    fun setCloseVisible(visible: Boolean): ConfirmXCancelDialog {
        this.closeVisible = visible
        return this
    }

    fun setComfirmVisible(visible: Int): ConfirmXCancelDialog {
        this.comfirmVisible = visible
        return this
    }

    fun setConfirmListener(listener: (() -> Unit)): ConfirmXCancelDialog {
        this.confirmListener = listener
        return this
    }

    fun setCloseListener(listener: (() -> Unit)): ConfirmXCancelDialog {
        this.closeListener = listener
        return this
    }

    /**
     * Drops the confirm callback when the fragment detaches; closeListener is left as it is.
     */
    override fun onDetach() {
        super.onDetach()
        confirmListener = null
    }
}
