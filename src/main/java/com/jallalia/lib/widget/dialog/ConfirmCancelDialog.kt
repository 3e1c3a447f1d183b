/*
 * Builds a two-button confirm/cancel dialog from fields set by chained setters, each of which
 * returns the dialog. intLayoutId picks a centered or bottom layout from isBottom, and convertView
 * reads the fields when it binds that layout: title and content, button labels, an optional
 * confirm-button weight, and the click handlers. When a confirm timer is set, convertView starts a
 * coroutine that collects timerClock's countdown and keeps the confirm button disabled and
 * labelled with the seconds left until the count reaches zero. Both dismiss and onDetach null the
 * two listeners.
 */
package com.jallalia.lib.widget.dialog

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jallalia.lib.widget.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class ConfirmCancelDialog : BaseNiceDialog() {
    private var confirm: String? = null
    private var cancel: String? = null
    private var content: CharSequence? = null
    private var confirmListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null
    private var title: String? = null
    private var titleScrollbale = false
    /**
     * Countdown length in milliseconds; convertView divides it by 1000 and truncates, so 0 turns
     * the countdown off and any value from 1 to 999 gives a count of 0, which enables the button
     * at once.
     */
    private var confirmTimer: Long = 0
    private var isBottom = false
    /**
     * Horizontal weight for the confirm button's layout params, read only when isBottom is true.
     */
    private var confirmBtnScale = 2F
    /**
     * When false, tapping confirm runs the listener but leaves the dialog open; cancel dismisses
     * regardless.
     */
    private var dismiss = true

    override fun intLayoutId() =
        if (isBottom) R.layout.dialog_confirm_cancel_bottom else R.layout.dialog_confirm_cancel

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        title?.let { holder.setText(R.id.tv_title, it) }
        val contentView = holder.getView<TextView>(R.id.tv_content)
        val titleView = holder.getView<TextView>(R.id.tv_title)
        val confirmView = holder.getView<TextView>(R.id.tv_confirm)
        // If either title or content is null or empty, the content view is hidden and the title
        // view shows whichever text exists. For example, title "Delete?" with no content shows
        // "Delete?" in the title view.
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
        if (isBottom) {
            (confirmView.layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = confirmBtnScale
        }
        if (titleScrollbale) {
            holder.getView<TextView>(R.id.tv_title)?.movementMethod =
                ScrollingMovementMethod.getInstance()
        }
        if (confirmTimer != 0L) {
            // Example: confirmTimer 3500 gives timeLeft 3, so the label reads confirmText(3s),
            // (2s), (1s) a second apart, then the plain text on an enabled, fully opaque button at
            // 0.
            val timeLeft = (confirmTimer / 1000).toInt()
            confirmView.isEnabled = false
            confirmView.alpha = 0.3F
            // The coroutine reaches the button only through this weak reference, so it does not
            // keep the view alive; once the reference is cleared, get() returns null and the
            // updates are skipped.
            val viewRf = WeakReference(confirmView)
            // Falls back to the layout's current label, since this branch never calls setText for
            // the confirm button directly.
            val confirmText = confirm ?: confirmView.text.toString()
            val clock = timerClock(timeLeft)
            // Keep the confirm button disabled while counting down, then re-enable it
            GlobalScope.launch(Dispatchers.Main) {
                clock.collect {
                    if (it > 0) {
                        viewRf.get()?.isEnabled = false
                        viewRf.get()?.text = "${confirmText}(${it}s)"
                    } else {
                        viewRf.get()?.alpha = 1F
                        viewRf.get()?.isEnabled = true
                        viewRf.get()?.text = confirmText
                    }
                }
            }
        } else {
            confirmView.alpha = 1F
            confirmView.isEnabled = true
            confirm?.let { holder.setText(R.id.tv_confirm, it) }
        }
        cancel?.let { holder.setText(R.id.tv_cancel, it) }
        // The listener runs before dismiss, which nulls it; the other order would drop the call.
        holder.setOnClickListener(R.id.tv_confirm) {
            confirmListener?.invoke()
            if (dismiss) {
                dismiss()
            }
        }
        holder.setOnClickListener(R.id.tv_cancel) {
            cancelListener?.invoke()
            dismiss()
        }
    }

    // Emits second, second - 1, ..., 0 with a one-second delay after each value
    private fun timerClock(second: Int) = flow {
        // A negative count returns without emitting, so the collector in convertView receives
        // nothing.
        if (second < 0) {
            return@flow
        }
        // The range is inclusive, so second + 1 values are emitted, ending with 0, and one more
        // delay follows the 0.
        for (i in 0..second) {
            emit(second - i)
            delay(1000)
        }
    }

    /**
     * Nulls both listeners before calling the superclass's dismissAllowingStateLoss, so a click
     * arriving afterwards invokes nothing.
     */
    override fun dismiss() {
        confirmListener = null
        cancelListener = null
        super.dismissAllowingStateLoss()
    }

    fun setLayoutToBottom(bottom: Boolean): ConfirmCancelDialog {
        // Bottom placement and the layout choice both follow the argument.
        if (bottom) {
            setShowBottom(true)
        }
        // intLayoutId reads this flag to choose between the two layouts.
        this.isBottom = bottom
        return this
    }

    fun setConfirmBtnScale(scale: Float): ConfirmCancelDialog {
        confirmBtnScale = scale
        return this
    }

    fun setClickDismiss(dismiss: Boolean): ConfirmCancelDialog {
        this.dismiss = dismiss
        return this
    }

    fun setConfirm(confirm: String): ConfirmCancelDialog {
        this.confirm = confirm
        return this
    }

    fun setCancel(cancel: String): ConfirmCancelDialog {
        this.cancel = cancel
        return this
    }

    fun setContent(content: CharSequence): ConfirmCancelDialog {
        this.content = content
        return this
    }

    fun setTitleScrollable(b: Boolean): ConfirmCancelDialog {
        this.titleScrollbale = b
        return this
    }

    fun setConfirmTimer(t: Long): ConfirmCancelDialog {
        this.confirmTimer = t
        return this
    }

    fun setTitle(title: String): ConfirmCancelDialog {
        this.title = title
        return this
    }

    fun setConfirmListener(listener: () -> Unit): ConfirmCancelDialog {
        this.confirmListener = WeakReference(listener).get()
        return this
    }

    fun setCancelListener(listener: () -> Unit): ConfirmCancelDialog {
        this.cancelListener = WeakReference(listener).get()
        return this
    }

    /**
     * Drops the listener references when the dialog detaches, as dismiss does.
     */
    override fun onDetach() {
        super.onDetach()
        confirmListener = null
        cancelListener = null
    }
}
