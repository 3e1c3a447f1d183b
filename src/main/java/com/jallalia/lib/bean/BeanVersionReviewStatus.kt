/*
 * Maps verify_status and appid; the isUnderReview property delegates to the method, JVM-renamed so
 * the getters don't clash.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BeanVersionReviewStatus(
    /**
     * 1未审核  2 审核完毕
     */
    @SerializedName("verify_status")
    var status: Int = 0,

    @SerializedName("appid")
    var appId: String = "",

    ) : Serializable {

    /**
     * 封住作为字段使用  true 未审核（审核中） false 其他状态
     */
    @get:JvmName("isUnderReviewValue") val isUnderReview: Boolean get() = isUnderReview()
    /**
     * True only for status 1; 0, 2 or other values give false.
     */
    fun isUnderReview(): Boolean {
        return status == 1
    }
}
