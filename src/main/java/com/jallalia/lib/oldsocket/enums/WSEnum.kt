package com.jallalia.lib.oldsocket.enums

import com.jallalia.lib.api.GsonEnum

/**
 * 自定义socket,命令的枚举
 */
enum class WSEnum(val op: Int):GsonEnum<WSEnum> {
    opHeartBeatSend(2),//心跳请求
    opHeartBeatReceive(3),//心跳回复
    opVoicecallHeartBeat(51),//语音对讲心跳
    opVoicecallEnd(52),//语音对讲结束
    opSaveMoneyOffline(53),//省钱客离线
    reportChatKeyword(54),//聊天关键词上报
    opMsgSend(4),//消息发送请求
    opMsgSendStatusRes(21),//消息发送状态返回
    opOfflineMsgNot(22),//离线消息通知
    opMsgReceive(5),//消息接收
    opAuthSend(7),//登录认证请求
    opAuthReceive(8),//登录认证返回
    opWebLoginSend(15),//web端登录请求
    opWebLoginReceive(16),//web端登录返回
    opWebOutLoginSend(24),//web端离线请求/通知
    opWebOutLoginReceive(25),//web端离线响应/接收
    opOutLoginSend(27),//退出登录请求/通知
    opOutLoginReceiver(28),//退出登录响应/接收
    opNoIpWhiteList(55),//非白名单ip,请求返回信息
    opEditMsg(56),//编辑消息

    ;


    companion object {
        /**
         * Looks codes up by op rather than by position, because declaration order does not follow
         * the codes. Returns null for an unlisted code, e.g. 6.
         */
        fun convert(type: Int): WSEnum? {
            return values().find { it.op == type }
        }
    }

    /**
     * In JSON an entry is written as its op number, e.g. opMsgSend becomes 4.
     */
    override fun serialize(): Int {
        return op
    }

    override fun deserialize(jsonEnum: Int):WSEnum? {
        return convert(jsonEnum)
    }
}
