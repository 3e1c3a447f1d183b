package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

enum class IMSystemType(
    var type: Int
) : GsonEnum<IMSystemType> {

    Red(801), //扫雷红包

    NewRed(803),//综合红包

    KillNotice(804),//查杀红包通知

    GroupProtectOpen(805),//开启群聊防泄密

    GroupProtectClose(806),//关闭群聊防泄密

    WhisperLook(807),//查看阅后即焚的消息

    WhisperScreenShot(808),//阅后即焚的消息发生截屏

    Topping(809), //置顶通知

    GroupAuth(810),// 群管理设置了群验证

    ChangeGroupNick(812), //修改群名称

    YunRed(813),//口令红包

    GroupIcon(815),//群头像变更自动下发一条群消息

    SuperGroup(816),//超级群开关

    GroupChatExtFunc(10923), //群聊天扩展功能开关

    Change(501), //切换灵聊ID

    Withdraw(502), //重新登录后撤回用户登录设备的之前消息

    TransferExpire(503), //转账已过期通知

    TransferQRPay(504), //扫描到支付码

    TransferQRReceipt(505), //扫描到收款码

    Version(700),

    Trans(701),

    /**
     * Each current notice code is its old counterpart times ten plus one, e.g. 10086 × 10 + 1 =
     * 100861. Both codes stay listed, so convert accepts either.
     */
    Notice(100861), //系统通知

    NoticeOld(10086),

    Tutorial(10087),

    NoticeImg(100881), //系统图片通知

    NoticeImgOld(10088),

    Fulihao(100891), //福利号通知消息

    FulihaoOld(10089),

    MultiImage(100901), //多类型图片通知（携带跳转）

    MultiImageOld(10090),

    TextNewNotice(100911), //新文本类型通知

    TextNewNoticeOld(10091),

    LiangRenew(10092), //靓号续期

    LiangOutTime(10093), //靓号已过期

    SuperGroupRenew(10094), //超级群续期

    SuperGroupExpired(10095), //超级群已过期

    VipRenew(10096),//VIP续费

    VipExpired(10097), //VIP过期

    LoginNotification(10098), //登录通知

    Normal(800),

    NormalRed(8001),

    ScreenshotAsk(8002), //判断多端投屏

    GroupManager(601), //群管变更

    GroupTimerClear(602), //群定时清除开关

    GroupPrayNotice(603), //群公告

    GroupOurPaySwitch(605), //群我赔开关

    GroupCloudPaySwitch(604), //群云转账查询开关

    GroupKeyAuth(606), //群进人验证

    GroupUnRecSwitch(607), //群解封设置

    GroupAuthNew(608), //群加人验证

    GroupName(613), //群名称

    PacketRedOutTime(817), //群发红包有效期

    PacketRed(818), //群发红包

    PacketRedNew(823), //新群发红包

    JrRed(888), //(生活+)红包

    SingleTimerClear(819), //单聊定时清楚开关

    IsOpenScreen(820),//电话模式直接显示通话界面

    IsShowRedAmount(821),//显示红包金额

    TimerClearInvite(822),//定时清除邀请

    OwnerModifyMemberNickname(824),//群主修改群成员昵称

    ScreenshotPunish(825),//是否开启 禁止截屏 3秒封设备

    ScreenshotDeleteChatHistory(826),//是否开启 禁止截屏 删除聊天记录

    BothClear(827),//双方同步定时清除开关

    ReadStatusMark(901), //已读/未读状态标记

    ReadTip(902), //已读未读功能开启提示

    TimerClearTip(903), //定时清除聊天记录开启提示

    SayHello(904),//免打招呼

    SuperGroupOwner(905),//超级群标记群主

    ShowGroupFuncMessage(906),//群封禁消息设置开关

    ShowInviteMessage(907),//群邀请消息设置开关

    SuperGroupDismiss(3010), //超级群被解散

    ViolationsEvent(92), //灵犀圈推送被封禁

    /**
     * Revoke uses 55, the same number as IMElemType.Withdraw; each convert scans only its own
     * entries, so the two never clash.
     */
    Revoke(55),

    RtcCallInterrupted(8848),//电话被打断

    MailMsg(10931),//电邮事通知

    NAME_UPDATE(52000), //空间名称更新

    ALBUM_ADMIN_LIMIT(52001), //空间空间限制变更

    /**
     * 999 is both a listed code and the fallback, so a received 999 and an unknown code both yield
     * NONE.
     */
    NONE(999);//不识别的类型


    companion object {
        fun convert(type: Int): IMSystemType? {
            // Never returns null. Entries are not ordered by code; the first entry with a matching
            // code wins, so codes must stay unique.
            return values().firstOrNull { it.type == type } ?: NONE
        }
    }

    override fun serialize(): Int {
        return type;
    }

    override fun deserialize(jsonEnum: Int): IMSystemType? {
        return convert(jsonEnum);
    }
}
