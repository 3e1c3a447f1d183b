package com.jallalia.utlis

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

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
        activity.window.decorView.post {
            val text = getText()?.toString()
            if (!text.isNullOrEmpty()) callback(text)
        }
    }
}
