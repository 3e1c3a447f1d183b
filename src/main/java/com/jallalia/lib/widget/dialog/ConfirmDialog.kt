/*
 * Shows a single-button confirm dialog whose text, content gravity, confirm-button visibility and
 * layout variant are set through chained setters that return the dialog. intLayoutId chooses a
 * centered or bottom layout from isBottom, and convertView binds the stored fields into it.
 * Content text always scrolls, while the title scrolls only on request. Tapping confirm runs the
 * confirm listener and then dismisses.
 */
package com.jallalia.lib.widget.dialog

import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jallalia.lib.widget.R

class ConfirmDialog : BaseNiceDialog() {
    private var confirm: String? = null
    private var cancel: String? = null
    private var content: CharSequence? = null
    private var confirmListener: (() -> Unit)? = null
    private var closeListener: (() -> Unit)? = null
    private var title: String? = null
    private var titleScrollbale = false
    private var isBottom = false
    /**
     * Applied to the content view on each bind; setLayoutToBottom(true) switches it to LEFT.
     */
    private var gravity = Gravity.CENTER
    private var closeVisible: Boolean? = null
    /**
     * Passed straight to holder.setVisibility for the confirm button, so it takes View visibility
     * constants such as View.GONE.
     */
    private var comfirmVisible = View.VISIBLE

    override fun intLayoutId() =
        if (isBottom) R.layout.m_dialog_confirm_bottom else R.layout.m_dialog_confirm

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        confirm?.let { holder.setText(R.id.tv_confirm, it) }
        val contentView = holder.getView<TextView>(R.id.tv_content)
        val titleView = holder.getView<TextView>(R.id.tv_title)

        // Content scrolls unconditionally, unlike the title, which waits for
        // setTitleScrollable(true).
        contentView.movementMethod = ScrollingMovementMethod.getInstance()

        contentView.gravity=gravity
        holder.setVisibility(R.id.tv_confirm, comfirmVisible)
        // When title or content is missing or empty, the content view is hidden and the title view
        // shows the joined text. With both set, each goes to its own view.
        if (title.isNullOrEmpty() || content.isNullOrEmpty()) {
            contentView.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            titleView.text = (title ?: "") + (content ?: "")
        } else {
            contentView.visibility = View.VISIBLE
            titleView.visibility = View.VISIBLE
            titleView.text = title ?: ""
            contentView.text = content
        }
        if (titleScrollbale) {
            holder.getView<TextView>(R.id.tv_title)?.movementMethod =
                ScrollingMovementMethod.getInstance()
        }

        // Confirm always dismisses, with the listener called first, before onDetach can null it.
        holder.setOnClickListener(R.id.tv_confirm) {
            confirmListener?.invoke()
            dismiss()
        }

    }

    fun setLayoutToBottom(bottom: Boolean): ConfirmDialog {
        if (bottom) {
            // Left-aligns content for the bottom variant; a setContentGray call made after this
            // one overrides it, and one made before is replaced.
            setContentGray(Gravity.LEFT)
            setShowBottom(true)
        }
        // intLayoutId reads this flag, so it selects the layout used for later inflation.
        isBottom = bottom
        return this
    }

    fun setConfirm(confirm: String): ConfirmDialog {
        this.confirm = confirm
        return this
    }

    fun setCancel(cancel: String): ConfirmDialog {
        this.cancel = cancel
        return this
    }

    fun setContent(content: CharSequence): ConfirmDialog {
        this.content = content
        return this
    }
    fun setContentGray(gravity:Int): ConfirmDialog {
        this.gravity = gravity
        return this
    }

    fun setTitleScrollable(b: Boolean): ConfirmDialog {
        this.titleScrollbale = b
        return this
    }

    fun setTitle(title: String): ConfirmDialog {
        this.title = title
        return this
    }


    fun setCloseVisible(b:Boolean): ConfirmDialog {
        this.closeVisible = b
        return this
    }

    fun setComfirmVisible(v:Int): ConfirmDialog {
        this.comfirmVisible = v
        return this
    }

    fun setConfirmListener(listener: () -> Unit): ConfirmDialog {
        this.confirmListener = listener
        return this
    }
    fun setCloseListener(listener: () -> Unit): ConfirmDialog {
        this.closeListener = listener
        return this
    }

    /**
     * Drops the confirm listener reference once the dialog is detached.
     */
    override fun onDetach() {
        super.onDetach()
        confirmListener = null
    }
}
