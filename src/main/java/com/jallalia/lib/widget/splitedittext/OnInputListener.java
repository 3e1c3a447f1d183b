package com.jallalia.lib.widget.splitedittext;

/**
 * Told when every box of a SplitEditTextView is filled.
 */
public interface OnInputListener {
    /** content: the whole input, as many characters as the view has boxes. */
    void onInputFinished(String content);
}
