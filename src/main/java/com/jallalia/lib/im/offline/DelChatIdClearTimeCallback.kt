package com.jallalia.lib.im.offline

/**
 * Clears the chat's offline time data and first time for any code or message, including a null
 * code.
 */
private fun delChatIdClearTimeCallback(chatId: Long): (Int?, String) -> Unit =
    { _, _ ->
        IMOfflineTimerUtils.clearOfflineTimeDataAndFirstTime(chatId)
    }
