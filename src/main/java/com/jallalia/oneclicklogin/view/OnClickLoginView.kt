/*
 * Text view that is styled at construction as a "log in with my phone number" label. Calling
 * ocLogin shows a progress dialog, but at most once per 1.5-second window. When the view is
 * detached it drops its helper, click listener and callback, so none of them is held past the
 * view's time on screen.
 */
package com.jallalia.oneclicklogin.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.oneclicklogin.OneClickLoginUtil
import com.jallalia.oneclicklogin.R

import org.jetbrains.anko.textColor

class OnClickLoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    /**
     * Nullable so that onDetachedFromWindow can release it.
     */
    private var mYDLogin: OneClickLoginUtil? = OneClickLoginUtil()

    private var callback: ((phone: String, accessToken: String) -> Unit)? = null
    fun setCallback(callback: ((phone: String, accessToken: String) -> Unit)?) {
        this.callback = callback
    }

    init {
        text = context.getString(R.string.oclogin_login_with_my_phone_number)
        textSize = 14f
        textColor = ContextCompat.getColor(context, R.color.theme_text_color2)
    }

    fun ocLogin() {
        // Ignore repeated clicks within 1.5 seconds
        if (!DebouncingUtils.isValid("yd_login", 1500)) {
            return
        }
        ProgressDialog.instance.show(context)
    }

    /**
     * After detach the view holds no callback until setCallback is called again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mYDLogin = null
        this.setOnClickListener(null)
        callback = null
    }
}
