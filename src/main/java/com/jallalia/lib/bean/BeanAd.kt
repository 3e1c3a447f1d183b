/*
 * Gson model of one advertisement record read from snake_case JSON keys. It also implements
 * Serializable, so a parsed ad can be written and restored through Java serialization.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is a mutable var with a default, so missing keys keep 0 or empty and fields can
 * be edited after parsing. Every field is a primitive or String, which keeps Java serialization
 * valid. The pics field holds one string, not a JSON array.
 */
data class BeanAd(
    @SerializedName("id")
    var id: Long = 0,

    @SerializedName("icon")
    var icon: String = "",

    /**
     * 平台操作系统
     */
    @SerializedName("os")
    var os: Int = 0,
    /**
     * 广告位
     */
    @SerializedName("position")
    var position: Int = 0,
    /**
     * 广告类型
     */
    @SerializedName("type")
    var type: Int = 0,
    /**
     * 中文标题
     */
    @SerializedName("title")
    var title: String = "",
    /**
     * 返回链接
     */
    @SerializedName("url")
    var url: String = "",
    /**
     * 内容
     */
    @SerializedName("content")
    var content: String = "",
    /**
     * 图片列表
     */
    @SerializedName("pics")
    var pics: String = "",
    /**
     * 点击数
     */
    @SerializedName("click")
    var click: Int = 0,
    /**
     * 排序权重
     */
    @SerializedName("rank")
    var rank: Int = 0,
    /**
     * 营销区域
     */
    @SerializedName("region")
    var region: String = "",

    /**
     * 状态
     */
    @SerializedName("status")
    var status: Int = 0,
    /**
     * 创建时间
     */
    @SerializedName("create_time")
    var createTime: Long = 0,
    /**
     * 失效时间
     */
    @SerializedName("expire_time")
    var expireTime: Long = 0,
    /**
     * 生效时间
     */
    @SerializedName("effective_time")
    var effectiveTime: Long = 0,
    /**
     * 按钮文本
     */
    @SerializedName("btn_txt")
    var btnTxt: String = "",
    @SerializedName("life_t")
    var lifeT: Int = 0

) : Serializable
