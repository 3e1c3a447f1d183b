/*
 * Declares ConversationUtils as a singleton object that has no members.
 */
package com.jallalia.module.im.ui.chat.utils

object ConversationUtils
