package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.lib.extend.toBoolean
import java.io.Serializable

/**
 * @description 群组实体类
 **/
data class IMBeanGroup(
    // 群ID
    @SerializedName("id")
    var id: Long = 0,
    // 群名称
    @SerializedName("groupname")
    var groupname: String? = "",
    // 群头像
    @SerializedName("groupicon")
    var groupicon: String? = "",
    // 群人数
    @SerializedName("peoplenum")
    var peoplenum: Int? = 0,
    // 群描述
    @SerializedName("information")
    var information: String? = "",
    // 群拥有者ID
    @SerializedName("owner")
    var owner: Long? = 0L,
    // 是否是管理员
    @SerializedName("is_manager")
    var isManager: Boolean = false,
    // 群标签
    @SerializedName("label")
    var label: String? = "",
    // 创建时间
    @SerializedName("createtime")
    var createtime: Long? = 0L,
    // 进群时间
    @SerializedName("join_time")
    var joinTime: Long? = 0L,
    // 更新时间
    @SerializedName("updatetime")
    var updatetime: Long?= 0L,
    // 是否置顶
    @SerializedName("star")
    var top: Int = 0,
    // 是否静音
    @SerializedName("mute")
    var notice: Int = 0,
    // 备注
    @SerializedName("remark")
    var remark: String = "",
    // 公告
    @SerializedName("announcement")
    var announcement: String = "",
    // 群状态
    @SerializedName("status")
    var status: Int = 112,
    // KillUserStatus
    @SerializedName(value = "killStatus", alternate = ["in"])
    var killStatus: Int = 0,
    // 当前所有成员Id
    @SerializedName("memberIds")
    var memberIds: ArrayList<Long>? = null,
    // 临时变量，用于邀请好友入群，传递群头像部分
    var memberIcon: ArrayList<String>? = null,
    // 头像源
    @SerializedName("nineps")
    var nineps: List<IMBeanFriend>? = null,
    @SerializedName("protect")
    var protect: Int = 0,
    @SerializedName("changeTime")
    var changeTime: Long = -1L,
    @SerializedName("auth")
    var auth: Int = 0,
    // 群禁止原因
    @SerializedName("bannedReason")
    var bannedReason: String = "",
    // 群封禁结束时间
    @SerializedName("bannedTime")
    var bannedTime: Long = 0L,
    // 是否允许邀请
    @SerializedName("auto")
    var auto: Int = 0,
    // 定时清除消息开关
    @SerializedName("timer_clear")
    var timer_clear: Int? = null,
    // 初始化定时器的时间
    @SerializedName("last_clear")
    var last_clear: Long? = null,
    // 定时清除消息的时间
    @SerializedName("timer_time")
    var timerTime: Int? = null,
    // 群是否销毁
    @SerializedName("destroy")
    var destroy: Int = 0,
    // 截屏功能开关（1-开，0-关）
    @SerializedName("screen_shot_nty")
    var screen: Int? = null,
    // 是否显示金额 0不显示账户金额 1显示账户金额
    @SerializedName("amount_show")
    var showRedAmount: Int? = null,
    // 群公开开关：0为关，1为开
    @SerializedName("has_g_des")
    var hasGroupDes: Int = 0,
    // 群收款开关：0为关，1为开
    @SerializedName("has_g_clr")
    var hasGroupClr: Int = 0,
    // 群展现我的收款、我的转账和我的分享：0为开，1为关
    @SerializedName("our_pay")
    var ourPay: Int = 0,
    // 群展现云闪付收款及其他收款：0为开，1为关
    @SerializedName("cloud_pay")
    var cloudPay: Int = 0,
    // 群里生成我的红包、我的收款、我的转账和我的分享：0为开，1为关
    @SerializedName("own_gen")
    var ownGen: Int = 0,
    // 不允许用户领取此群红包：0为开，1为关
    @SerializedName("un_recv_packet")
    var unRecvPacket: Int = 0,
    // 群里生成昨日夜间/当日红包的转发开关，0为开，1为关
    @SerializedName("current_am")
    var current_am: Int = 0,

    @SerializedName("time_am")
    var time_am: Long = 0L,

    // 管理员 Array
    var mangerIds: String? = "",
    // 成员更新时间
    var memberUpdateTime: Long = 0,
    // 群置顶
    var groupTop: BeanGroupTop? = null,
    // 增量更新时群置顶的时间
    var switchUpTime: Long = 0L,
    // 超级群账号
    @SerializedName("account")
    var superAccount: String = "",
    // 是否超级群
    @SerializedName("super")
    var superTag: Int = 0,
    // 群聊解散状态
    @SerializedName("dismiss_status")
    var dismissStatus: Int = 0,
    // 群管理权限
    @SerializedName("manager_authority")
    var managerAuthority: IMBeanGroupAuthority? = null,
    // 超级群过期时间
    @SerializedName("super_expired")
    var superExpired: Long = 0,
    // 全局禁言 0关闭 1开启
    @SerializedName("shut_up")
    var shutUp: Int = 0,
    // 全局禁言截止时间 秒级时间戳
    @SerializedName("shut_up_time")
    var shutUpTime: Long = 0L,
    // 例外用户
    @SerializedName("shut_up_ids")
    var shutUpIds: String? = null,
    // 是否开启辟谣功能：0为关闭、1为开启
    @SerializedName("punishment")
    var punishment: Int = 0,
    // 群知识库功能开关
    @SerializedName("knowledge")
    var knowledge: Int = 0,
    // 允许群主和普通成员改名 1-允许
    @SerializedName("name_update")
    var nameUpdate: Int = 0,
    // 相册开放状态. 1 普通成员开放. 2 所有人开放. 3 群主开放.
    @SerializedName("album_upload_limit")
    var albumAdminLimit: Int = 0,
    // 群员列表成员数量是否可见. 1 开放. 2 隐藏
    @SerializedName("member_cnt_visibility")
    var groupMemberCountHide: Int = 0,
    // 普通群人数上限
    @SerializedName("max_number")
    var maxNumber: Int = 10000,
    // 超级群人数上限
    @SerializedName("super_max_number")
    var superMaxNumber: Int = 10000,
    // 防刷屏时间
    @SerializedName("message_interval")
    var messageInterval: Int = 0,

    @SerializedName("show_group_member")
    var showGroupMember: Int = 0,

    @SerializedName("show_group_num")
    var showGroupMemberCount: Int = 0,

    @SerializedName("show_group_func_message")
    var showGroupFuncMessage: Int = 0,

    @SerializedName("show_invite_message")
    var showInviteMessage: Int = 0,
    // 辟谣时间
    var punishmentTime:Long = 0L
) : Serializable {

    /**
     * A group just created here, kept until the server copy is read: groupId, the member count
     * (groupNumber or memberNum), the creator (managerId or createUid), the creation time, the
     * joined member ids and the group type (1 a knowledge group).
     */
    constructor(
        groupId: Long,
        groupNumber: Int? = null,
        memberNum: Int? = null,
        managerId: Long? = null,
        createUid: Long? = null,
        createTime: Long? = null,
        joinIds: ArrayList<Long>? = null,
        groupType: Int = 0
    ) : this(
        id = groupId,
        peoplenum = groupNumber ?: memberNum ?: joinIds?.size,
        owner = managerId ?: createUid,
        isManager = true,
        createtime = createTime,
        memberIds = joinIds,
        knowledge = groupType
    )
    /**
     * 通知状态
     * "mute" 为 0 或 3 时通知，为 2 时仅在有人@自己时通知
     * [isAt] 是否有人@自己
     **/
    fun isNotice(isAt: Boolean = false): Boolean {
        // notice is filled from the "mute" field, not from a notice flag. Modes 0 and 3 always
        // notify, mode 2 defers to isAt, and every other value, including 1 and any unknown code
        // the server may add, suppresses the notification.
        return when (notice) {
            0 -> true
            // Mode 2 is the only branch that reads isAt. A caller that omits the argument gets
            // false here, so an @ mention must be passed in explicitly or the alert is dropped.
            2 -> isAt
            // Mode 3 is kept as its own branch even though it gives the same result as 0, so that
            // mode 2 stays the only one with a condition.
            3 -> true
            else -> false
        }
    }
    // Whether a group is a knowledge group depends only on the knowledge field, not on superTag.
    fun isKnowledge() = knowledge.toBoolean()
    fun isSuper() = true
    @get:JvmName("knowledgeGroup") val isKnowledge get() = isKnowledge()
    @get:JvmName("superGroup") val isSuper get() = isSuper()
    @JvmName("obtainIsManager") fun isManager() = isManager
    // A copy with a new local update time (updatetime).
    fun copy(updateTime: Long?) = copy(updatetime = updateTime)
    fun isNormalGroup() = !isSuper() && !isKnowledge()

    // Any positive destroy value counts as destroyed, for example 1 or 2. Zero, the default, and
    // negative values count as a live group.
    fun isDestroy() = destroy > 0

    companion object {
        /**
         * killStatus (the "in" flag) of a group this user is no longer a member of.
         */
        const val STATUS_OF_KILLED = 0
    }
}
