// Stand-in for ImmersionBar's com.gyf.barlibrary.OnKeyboardListener (not served): told when the soft keyboard
// shows or hides, with its height in pixels.
package com.gyf.barlibrary

fun interface OnKeyboardListener {
    fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int)
}
