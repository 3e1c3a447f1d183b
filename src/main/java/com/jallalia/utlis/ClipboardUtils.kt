package com.jallalia.utlis

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewTreeObserver

/**
 * Plain-text clipboard.
 */
object ClipboardUtils {

    private fun manager(): ClipboardManager =
        Utils.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @JvmStatic
    fun copyText(text: CharSequence?) {
        manager().setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /** The text on the clipboard, null when it holds none. */
    @JvmStatic
    fun getText(): CharSequence? {
        val clip = manager().primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(Utils.getContext())
    }

    /**
     * Reads the clipboard once the activity's window has focus (the system hands the clipboard
     * only to the focused app) and passes non-empty text on.
     */
    @JvmStatic
    fun getClipBoardText(activity: Activity, callback: (String) -> Unit) {
        val decorView = activity.window.decorView
        val read = Runnable {
            val text = getText()?.toString()
            if (!text.isNullOrEmpty()) callback(text)
        }
        if (decorView.hasWindowFocus()) {
            decorView.post(read)
            return
        }
        decorView.viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
            override fun onWindowFocusChanged(hasFocus: Boolean) {
                if (!hasFocus) return
                decorView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                decorView.post(read)
            }
        })
    }
}
