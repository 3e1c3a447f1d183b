/*
 * Opens and closes the soft keyboard through the InputMethodManager of a view's or given context.
 */
package com.jallalia.utlis

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard.
 */
object KeyBoardUtils {

    private fun imm(view: View): InputMethodManager? =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    /** Focuses the view and opens the keyboard for it. */
    @JvmStatic
    fun showSoftInput(view: View?) {
        view ?: return
        // A view that is not focusable ignores requestFocus, so both flags are set first.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        imm(view)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideSoftInput(view: View?) {
        view ?: return
        imm(view)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        // Falls back to the decor view when nothing has focus, whose window token still closes the
        // keyboard.
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        hideSoftInput(view)
    }

    @JvmStatic
    fun hideIputKeyboard(context: Context, view: View?) {
        // Uses the service of the given context rather than the view's own.
        view ?: return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
