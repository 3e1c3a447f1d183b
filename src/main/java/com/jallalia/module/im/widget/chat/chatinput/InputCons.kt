/*
 * Holds input-type constants for the chat input; INPUT_TYPE_CALL is 101.
 */
package com.jallalia.module.im.widget.chat.chatinput

object InputCons {

    const val INPUT_TYPE_CALL = 101

}
