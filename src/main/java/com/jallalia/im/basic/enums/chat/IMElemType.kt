/*
 * Maps message element kinds to integer codes, each with an isF flag that is true unless the entry
 * passes false. serialize returns the code, and deserialize hands an incoming integer to convert,
 * which scans the entries in declaration order and falls back to NONE for codes it does not know.
 */
package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

/**
 * Only Card, GroupInvite, MUnion, NONEAPP and NONE set isF to false; every other entry takes the
 * default true.
 */
enum class IMElemType(
    var type: Int, var isF: Boolean = true  //是否申报的常用消息类型内容要计算长度
) : GsonEnum<IMElemType> {
    Text(1001),

    Image(1002),

    Voice(1003),

    Video(1004),

    Stamp(1005),

    Card(1006, false),

    At(1007),

    Share(1009),

    Whisper(1010),

    YunRed(1011),

    Reply(1012), //回复消息

    ReplyNew(10121), //仅回复最新类型的回复消息

    VoiceNew(1013), //新类型type的语音

    Sticker(1015),/* 自定义表情 */

    CoinsRed(1016), //综合红包

    CoinsRedNew(1026),//综合红包

    Transfer(1017), //新类型转账

    TransferNew(1027), //新类型转账

    JrWalletRed(1028),//生活红包

    JrWalletTransfer(1029),//生活转账

    File(1018),

    Call(1019),

    GroupCall(101911),

    CallVideo(1020),

    TextNew(1021), //新类型文字消息

    ImageNew(1022), //新类型图片消息

    Merge(1023), //合并转发消息

    FromGroupReply(10122), //仅回复最新类型的空间群回复

    GroupInvite(1024, false), //仅用于邀请加群

    Location(1025),//位置消息

    GroupAlbum(1030), //群相册

    Withdraw(55), //撤回通知行会话

    Edit(56),

    Taoukouling(7777), //淘口令

    FriendApply(210), //好友申请

    System(1000),

    Special(10000),

    MUnion(6001, false), //集合消息

    ENCRYPTION(-100), //加密消息

    LatestUnread(-101), //会话有最新未读的自定标识

    LOADING(-102), //膨胀列表的自定标识

    Version(501),

    GroupMsgAutoClear(7070), //群聊改变群消息自动清除设置

    CSFirstAuto(1008610), //客服首次自动回复

    CSFirstAutoKey(1008611),

    CSTalkStart(1008612), //客服聊天接入

    CSTalkEnd(1008613), //客服聊天结束

    NONEAPP(999, false), //WEB和桌面版不识别的类型

    AUTO_REPORT(9091),

    USER_INFO_UPDATE(109092),//用户信息更新

    FUNCTION_INFO_CHANGE(109097),//功能开关配置有变化

    BADGE_SYNCHRONOUS(109099),

    RESET_PASSWORD(109100),//用户密码重置

    ONLINE_STATUS(109101),//用户端在线状态

    SYSTEM_CONFIG_UPDATE(109102),//系统端配置更新

    LOGIN_INVITE_CODE_OP_UPDATE(109103),//用户登录邀请码信息更新

    GROUP_INFO_UPDATE(109104),//群组信息更新

    MY_ROLE_CHANGED(109105),//自己成员群角色变化，

    PLACEHOLDER(-11111),

    ADD_OR_LEAVE_GROUP(-12345),

    /**
     * NONE has code 9999, so an incoming 9999 and any unmatched code both resolve to it.
     */
    NONE(9999, false); //不识别的类型


    companion object {

        /**
         * The nullable return type never yields null here because of the elvis fallback; for
         * example, 1012 gives Reply, while 12345 matches nothing and gives NONE.
         */
        fun convert(type: Int): IMElemType? {
            return values().firstOrNull { it.type == type } ?: NONE
        }
    }
    override fun serialize(): Int {
        return type;
    }

    override fun deserialize(jsonEnum: Int): IMElemType? {
        return convert(jsonEnum);
    }

}
