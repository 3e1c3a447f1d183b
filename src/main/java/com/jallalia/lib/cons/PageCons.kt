/*
 * Shared paging defaults, input-length limits, a group size cap and an HTTP error code.
 */
package com.jallalia.lib.cons

object PageCons {
    const val PAGE_NO = 1
    const val PAGE_SIZE = 10
    const val PAGE_SIZE_MAX = 30
    const val SINGLE_INPUT_COUNT = 5000

    const val GROUP_NUMBER_MAX = 10000
    const val GROUP_INPUT_COUNT = 5000

    const val HTTP_ERROR = -1000
}
