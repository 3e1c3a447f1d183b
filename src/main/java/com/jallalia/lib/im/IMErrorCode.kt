package com.jallalia.lib.im

/**
 * Errors the IM module reports through IMDataCallBack.onError when the server gave no code of its
 * own.
 */
enum class IMErrorCode(val code: Int, val errMsg: String) {
    /**
     * The request succeeded but its data was missing or could not be read.
     */
    NET_ERROR_DATA_ERROR(-1001, "数据异常")
}
