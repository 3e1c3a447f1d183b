/*
 * Holds four integer type codes, 1 to 4, which must stay distinct.
 */
package com.jallalia.lib.api.constants

object ContactActivityConstants {
    const val TYPE_NEW = 1
    const val TYPE_BLACK = 2
    const val TYPE_FRIENDS = 3
    const val TYPE_SEARCH = 4
}
