/*
 * One grid item: id, icon resource and name are required; the other fields default to empty or
 * zero.
 */
package com.jallalia.module.im.widget.chat.chatinput

data class MoreData(var id: Int, var icon: Int, var name: String, var url: String = "", var adIcon: String = "",var type: Int = 0)
