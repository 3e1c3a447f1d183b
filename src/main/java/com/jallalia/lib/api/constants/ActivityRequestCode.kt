/*
 * Holds one request code constant for the private conversation kouling setting.
 */
package com.jallalia.lib.api.constants

object ActivityRequestCode {
    const val PRIVATE_CONVERSATION_KOULING_SET = 10001
}
