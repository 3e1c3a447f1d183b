package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 *    desc   : 自定义一个聊天会话表
 */
data class IMBeanConversation(
    var dbId: Long? = 0,
    var contactId: Long = 0,
    var type: IMConversationType = IMConversationType.Single,
    var token: String? = "",
    var tokenTime: Long = 0,
    var chatType: Int? = null,//记录会话聊天类型
    var draft: String? = null,//草稿
    var draftTime: Long = 0,
    //多端是否消除未读 0已经消除未读  1未消除
    var isMaskAsRead: Int = 1,
    var unReadCount: Int = 0,
    var unReadCountCustomer: Int = 0,
    var atCount: Int = 0,//被@数量
    var lastTime: Long = 0,
    var top: Int = 0,//是否置顶
    var notice: Int = 0,//0:开启 1:关闭
    var icon: String? = null,
    //持久化消息最新一条 会话列表展示使用
    var lastMsg: IMBeanConversationLastMsg? = null,
    //持久化消息最新一条 会话列表展示使用
    var lastMsg2: IMBeanMessage? = null
)
