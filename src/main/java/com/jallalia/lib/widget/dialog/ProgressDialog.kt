/*
 * A shared singleton that wraps CusProgress. It remembers the content text, the outside-cancel
 * flag, the translucency and the host context. showPro creates a CusProgress if none exists and
 * shows it only on an AppCompatActivity that does not already hold it. dismiss resets every
 * setting and drops both the dialog and the context, so the next show starts with a new fragment.
 */
package com.jallalia.lib.widget.dialog

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.widget.R

class ProgressDialog {
    private var dialog: CusProgress? = null
    private var cancel = true   //点击外部是否可以收起对话框
    /**
     * The JvmName renames the generated setter to outCancelValue for Java callers, so setOutCancel
     * stays the name of the chained method.
     */
    @set:JvmName("outCancelValue")
    var outCancel by this::cancel
    private var isTranslucent = false
    @set:JvmName("contentValue")
    var content: String? = null
    private var context: Context? = null

    /**
     * Synchronized lazy initialization yields one shared instance; getInstance exposes it to Java
     * as a static method.
     */
    companion object {
        @get:JvmName("instance")
        val instance: ProgressDialog by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ProgressDialog()
        }
        @JvmStatic
        fun getInstance(): ProgressDialog = instance
    }

    fun setContent(content: String): ProgressDialog {
        this.content = content
        return this
    }

    fun setOutCancel(cancel: Boolean): ProgressDialog {
        this.cancel = cancel
        return this
    }

    fun setTranslucent(isTranslucent: Boolean): ProgressDialog {
        this.isTranslucent = isTranslucent
        return this
    }

    fun show(context: Context) {
        showPro(context)
    }

    fun showPro(context: Context) {
        // Stored so that dismiss and onDestroy can check whether the Activity is finishing.
        this.context = context
        // The fragment is created once per show and dismiss cycle. Translucency is fixed at
        // creation, so a setTranslucent call made while a dialog exists has no effect until
        // dismiss clears it.
        if (this.dialog == null) {
            val progressDialog = CusProgress()
            progressDialog.setTranslucent(isTranslucent)
            this.dialog = progressDialog
        }
        if (context is AppCompatActivity) {
            val manager = context.supportFragmentManager
            // Running pending transactions first means isAdded reflects an earlier show or dismiss
            // that has not been applied yet, so two quick calls do not add the fragment twice.
            manager.executePendingTransactions()
            this.dialog?.apply {
                // Only show when the dialog is not already added, visible or being removed
                if (!isAdded && !isVisible && !isRemoving) {
                    // Empty content falls back to the widget_loading string.
                    if (TextUtils.isEmpty(content)) {
                        this.setContent(context.getString(R.string.widget_loading))
                    } else {
                        this.setContent(content!!)
                    }
                    this.setOutCancel(cancel)
                    (this).showNow(manager, tag)
                }
            }
        }
    }

    /**
     * Changes the text only while the fragment is added. The text is not stored, so a later show
     * uses content instead.
     */
    fun refreshContent(content: String) {
        dialog?.apply {
            if (isAdded) {
                this.refreshContent(content)
            }
        }
    }

    /**
     * Restores the defaults (opaque, empty content, cancel on outside tap) and forgets the dialog
     * and context even when nothing was dismissed.
     */
    fun dismiss() {
        isTranslucent = false
        content = ""
        cancel = true
        // Nothing is dismissed when the stored context is not an Activity or that Activity is
        // finishing.
        if (dialog?.isAdded == true) {
            (context as? Activity)?.apply {
                if (!isFinishing) {
                    dialog?.dismissAllowingStateLoss()
                }
            }
        }
        this.context = null
        this.dialog = null
    }

    /**
     * Unlike dismiss, keeps the translucency and outside-cancel settings and dismisses only a
     * visible dialog; the stored context has to be an Activity for the cast to succeed.
     */
    fun onDestroy() {
        content = ""
        if (dialog?.isVisible == true && context != null && !(context as Activity).isFinishing) {
            dialog?.dismissAllowingStateLoss()
        }
        this.dialog = null
        this.context = null
    }
}
