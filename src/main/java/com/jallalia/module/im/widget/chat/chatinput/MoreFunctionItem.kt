/*
 * Maps numeric ids to named functions; fromId checks each constant in turn and returns null when
 * no id matches.
 */
package com.jallalia.module.im.widget.chat.chatinput

enum class MoreFunctionItem(val id: Int) {
    ALI_RED_PACKET(101);

    companion object{
        fun fromId(id: Int): MoreFunctionItem? {
            for (value in values()) {
                if (value.id == id) {
                    return value
                }
            }
            return null
        }
    }
}
