/*
 * Gives the minimum and maximum password lengths, 3 and 20.
 */
package com.jallalia.lib.api.constants

object PrivateConversationConstants {
    const val PWD_MIN_LENGTH = 3
    const val PWD_MAX_LENGTH = 20
}
