package com.jallalia.lib.file.bean

/**
 * Posted (sticky) when a file message is recalled: the file screens showing it close.
 */
class EventWithdrawFile(val messageId: Long)
