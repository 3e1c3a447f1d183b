package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

/**
 * Codes are not in numeric order; convert returns the first entry whose code matches, so each code
 * must stay unique.
 */
enum class IMConversationType(
    var type: Int  //会话类型
) : GsonEnum<IMConversationType> {
    NONE(0),

    Friend(10), //好友关系会话

    Single(11), //单人会话

    Group(13), //群聊会话

    CreateGroup(17), //群聊创建动态会话

    IdentityVerify(30), //验证身份

    SearchFriend(31), //搜索用户ID

    QUITGROUP(88), //退出群

    KICKGROUP(89), //踢出群

    GROUPADDMEMBER(90), //有新成员入群

    FRIEND_CIRCLER_VIOLATION(10927), //朋友圈违规升级会话

    FRIEND_CIRCLER_DYNAMIC(10928), //朋友圈动态会话

    JOINGROUP(113), //入群会话

    SECRETFRIEND(10929), //好友查看秘密会话

    KICKLOGIN(10919), //踢人下线会话

    RESET_PASSWORD(109100), //用户密码重置

    KickFreeze(10920), //踢人并且冻结账号

    KickBanned(10922), //踢人并且封禁设备

    UserChatExtFunc(10924), //个人聊天扩展功能开关

    PROHIBITION(10925), //高仿封禁消息

    FRIEND_RISK(10926), //朋友圈风险通知

    CustomerSev(10086), //客服会话

    GroupSend(10930), //群发消息

    RTC(20), //语音sip信令


    ACCOUNT_EXPIRED(9090), //账号过期

    AUTO_REPORT(9091),


    SYSTEM_V2(100000), //获取未读消息所有会话系统广播

    System(3); //系统消息


    companion object {
        fun convert(type: Int): IMConversationType? {
            // Never returns null despite the nullable type: unlisted codes become NONE(0), the
            // same result as an explicit 0.
            return values().firstOrNull { it.type == type } ?: NONE
        }
    }
    override fun serialize(): Int {
        return type;
    }

    override fun deserialize(jsonEnum: Int): IMConversationType? {
        return convert(jsonEnum);
    }
}
