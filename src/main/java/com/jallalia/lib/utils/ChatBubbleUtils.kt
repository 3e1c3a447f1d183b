/*
 * Maps a chat bubble ID to a drawable and a text colour, taking drawables from the IM provider and
 * colours from a fixed table.
 */
package com.jallalia.lib.utils

import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.widget.R
import com.jallalia.utlis.extend.color

object ChatBubbleUtils {

    /**
     * 获取气泡ID对应的资源
     */
    fun getChatBubbleRes(bubbleId: Int, isTo: Boolean): Int {
        // Yields 0 if getIMApi() or the lookup returns null, so callers must handle 0.
        return AroProviderApi.getIMApi()?.getBubbleRes(bubbleId, isTo) ?: 0
    }

    /**
     * 获取默认气泡的资源
     */
    fun getChatDefaultBubble(isTo: Boolean): Int {
        return AroProviderApi.getIMApi()?.getDefaultBubble(isTo) ?: 0
    }

    /**
     * IDs 1 to 5 each get their own colour; any other ID, including 0 or negatives, falls back to
     * the last one.
     */
    fun getChatTextColor(bubbleId: Int) = when (bubbleId) {
        1 -> color(R.color.black_3D4049)
        2 -> color(R.color.theme_text_color2)
        3 -> color(R.color.gray_00716E)
        4 -> color(R.color.red_9a1311)
        5 -> color(R.color.black_114461)
        else -> color(R.color.color_252527)
    }
}
