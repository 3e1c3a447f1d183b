package com.jallalia.lib.im.offline

/**
 * True only for chat id 0; every other value, negatives included, gives false.
 */
private val zeroChatIdFilter: (Long) -> Boolean =
    { chatId ->
        chatId == 0L
    }
