/*
 * Holds an item and coupon record read by Gson, with keys mapped through @SerializedName and a
 * nested TaokoulingItemInfo, plus three mutable display strings.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so there is no no-argument constructor, and Gson creates instances
 * without running the constructor or the initializers below.
 */
data class BeanTaokouling(
    @SerializedName("category_id") val categoryId: Int,
    @SerializedName("coupon") val coupon: String,
    @SerializedName("coupon_click_url") val couponClickUrl: String,
    @SerializedName("coupon_end_time") val couponEndTime: String,
    @SerializedName("coupon_info") val couponInfo: String,
    @SerializedName("coupon_remain_count") val couponRemainCount: Int,
    @SerializedName("coupon_start_time") val couponStartTime: String,
    @SerializedName("coupon_total_count") val couponTotalCount: Int,
    @SerializedName("coupon_type") val couponType: Int,
    @SerializedName("item_id") val itemId: Long,
    @SerializedName("item_url") val itemUrl: String,
    @SerializedName("max_commission_rate") val maxCommissionRate: String,
    @SerializedName("itemInfo") val itemInfo: TaokoulingItemInfo
){
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore these three strings.
     */
    var uiTitle: String = ""
    var uiIntro: String = ""
    var uiUrl: String = ""
}
