/*
 * Holds one friend-add request with its sender's profile, status fields and who shared it;
 * day3check subtracts createTime from the server clock to decide whether the request is more than
 * three days old.
 */
package com.jallalia.im.basic.bean

import com.jallalia.utlis.TimeUtils

/**
 * 好友添加申请
 * @param whoShare 是谁分享的
 */
data class IMBeanFriendApply(
    var dbId: Long = 0,
    var contactId: Long = 0,
    var createTime: Long? = 0,
    var nickname: String = "",
    var usericon: String = "",
    var account: String = "",
    var way: String = "",
    var status: Int = 0,
    var gender: Int = 0,
    var readStatus: Int = 1,
    var type: Int = 0,
    var requestType: Int = 0,
    var method: String = "",
    var whoShare: String? = "",
    var bubbleId: Int = 0
) {
    /**
     * 创建时间到现在是否超过3天了
     */
    fun day3check(): Boolean {
        // A null createTime counts as 0; the limit is 1000*60*60*24*3 = 259,200,000 ms, which fits
        // in Int.
        return TimeUtils.getServerMillis() - (createTime ?: 0) > 1000 * 60 * 60 * 24 * 3
    }
}
