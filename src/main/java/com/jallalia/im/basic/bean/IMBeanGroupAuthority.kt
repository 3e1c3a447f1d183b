package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 群权限Bean
 */
data class IMBeanGroupAuthority(
    /**群id*/
    @SerializedName("group_id")
    var groupId: Long = 0,
    /**删除群成员*/
    @SerializedName("delete_member")
    var deleteMember: Int = 0,
    /**截屏通知*/
    @SerializedName("screen_shot")
    var screenShot: Int = 0,
    /**定时清除*/
    @SerializedName("timer_clear")
    var timerClear: Int = 0,
    /**修改群头像*/
    @SerializedName("change_icon")
    var changeIcon: Int = 0,
    /**群公告权限*/
    @SerializedName("ann")
    var ann: Int = 0,
    /**阅后即焚权限*/
    @SerializedName("timer_msg")
    var timerMsg: Int = 0,
    /**禁言权限*/
    @SerializedName("shut_up_member")
    var shutUpMember: Int = 0,
    /**相册权限*/
    @SerializedName("album_limit")
    var albumLimit: Int = 0,
    /**撤回消息*/
    @SerializedName("revoke")
    var revoke: Int = 0,
    /**发送消息时间间隔*/
    @SerializedName("message_interval")
    var messageInterval: Int = 0,
) : Serializable
