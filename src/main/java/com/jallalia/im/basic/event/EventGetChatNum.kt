package com.jallalia.im.basic.event

/**
 * Asks the listeners to recount the unread messages of the chats.
 */
class EventGetChatNum
