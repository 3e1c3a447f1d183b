package com.jallalia.lib.db.core

/**
 * These strings are the table and column names stored in the database file. Changing one will no
 * longer match tables or columns that already exist. Several columns in different tables share one
 * string, such as "status", "account", "icon" and "remark".
 */
object DBConstant {
    const val ID ="id"
    //idTable
    const val TABLE_CONVERSATION = "im_conversation"
    const val TABLE_MESSAGE = "im_message"
    const val TABLE_FRIEND = "im_friend"
    const val TABLE_GROUP_MEMBER = "im_group_member"
    const val TABLE_GROUP = "im_group"
    const val TABLE_OFTEN = "im_often"
    const val TABLE_AUTH = "im_auth"
    const val TABLE_CUSTOMER_MSG = "im_customer_msg"
    const val TABLE_GREET_MSG = "im_greet_msg"
    const val TABLE_GROUP_ALBUM = "group_album"
    const val TABLE_IMPORTANT_THING = "im_important_thing"
    const val TABLE_FRIEND_APPLY = "im_friend_apply"
    const val TABLE_AT_MESSAGE = "im_at_message"
    const val TABLE_LATER_PROCESS = "im_later_process"
    const val TABLE_MAIL = "mail"
    const val TABLE_CUSTOMER_SEV_STAFF = "TABLE_CUSTOMER_SEV_STAFF"
    //通用key
    const val UPDATE_TIME = "updatetime"
    const val CREATE_TIME = "createtime"

    const val COLUMN_HAS_GROUP_CLEAR = "has_g_clr" //是否包含在清理的群聊ID里面
    const val COLUMN_HAS_GROUP_DESTROY = "has_g_des" //是否包含在销毁的群聊ID里面

    //最近一次阅读消息，阅后即焚
    const val COLUMN_TIMER_CLEAR = "timer_clear"
    const val COLUMN_TIMER_TIME = "timer_time"
    const val COLUMN_LAST_CLEAR = "last_clear"
    const val COLUMN_DESTROY = "destroy"

    //--------------------------------------------------
    /**获取群组专辑 添加时用*/
    const val COLUMN_FILE_ID = "file_id"
    const val COLUMN_TITLE = "title"
    const val COLUMN_CONTENT = "content"
    /**
     * This has the same string and the same 0/1 meaning as STATUS, MSG_STATUS and GROUP_STATUS.
     */
    const val COLUMN_STATUS = "status" //0:正常  1：删除
    const val COLUMN_CREATE_TIEM = "create_time"
    const val COLUMN_SEND_TIME = "send_time"
    const val COLUMN_SCREEN = "screen"
    /**
     * This is "read_status", while READ_STATUS below is "readStatus". They are two different
     * columns with the same 0 unread / 1 read meaning.
     */
    const val COLUMN_READ_STATUS = "read_status" //0：未读，1：已读
    const val COLUMN_SHOW_RED_AMOUNT = "show_red_amount"
    const val COLUMN_GROUP_CLOUD_PAY = "group_cloud_pay"
    const val COLUMN_GROUP_OUR_PAY = "group_our_pay"

    //--------------------------------------------------
    /**静态回复字段*/
    const val GREET_MSG = "greet_msg"

    /***------------------------好友数据库列名-----------------***/
    const val FRIEND_ACCOUNT = "account" //账号
    /**
     * SQLite matches column names without regard to case. "nickName" and "nickname" therefore name
     * the same column, and the same goes for "look_Time".
     */
    const val FRIEND_NICKNAME = "nickName" //昵称
    const val FRIEND_ICON = "icon" //头像
    const val FRIEND_GENDER = "gender" //性别
    const val FRIEND_REMARK = "remark" // 好友备注 ,说明 List<RemarkInfo> remark
    const val FRIEND_REMARK_ICON = "remark_icon" //备注信息头像
    const val FRIEND_VIP = "vip" //vip等级
    const val FRIEND_VIP_COLOR = "vip_color" // 用户VIP颜色使用的十六进制数
    const val FRIEND_VIP_PENDANT = "vip_pendant" //vip图片地址
    const val FRIEND_VIP_EXPIRE_TIME = "vip_expire_time" //vip 过期
    const val FRIEND_VIP_EXPERIENCE = "vip_experience" //vip 体验时间
    const val FRIEND_SIGN_TYPE = "sign_type" // 0， 没有，1，已签到，2补签
    const val FRIEND_LOG_OUT = "friend_log_out" //注销状态 0为正常  1为注销中
    const val FRIEND_SENSITIVE_WORD = "sensitive_word" //0为未设置  1为设置
    /**
     * This has three states, so 0 (unknown) must not be read as "not blacklisted".
     */
    const val FRIEND_BLACK = "isBlack" //0为未知,1非黑名单，2黑名单
    const val FRIEND_RELATION = "relation" //好友关系 0无好友备注 1有好友备注
    const val FRIEND_CONCEAL_ACCOUNT = "conceal_account" // 0未设置 1隐藏
    const val FRIEND_REQUEST_TYPE = "request_type" // 申请之前的好友状态 1好友 2不是好友
    const val FRIEND_CLEARTIME = "clearTime" // 好友断开时的时间戳
    const val FRIEND_CLEARSWITCH = "clearSwitch" // 好友会话 0正常 1：清除
    const val FRIEND_CLEARUPDATETIME = "clearUpdateTime" // 清理时间
    const val FRIEND_APPLY_METHOD = "method" //申请方式 0：搜索，1：二维码
    /**
     * The codes 0 to 4 use the same scale as FRIEND_L_PUNISHMENT and GROUP_PUNISHMENT.
     */
    const val FRIEND_R_PUNISHMENT = "r_punishment" // 好友双向惩罚（朋友关系绑定） 0无处罚 1 限制聊天 2限制音视频 3封号 4双向拉黑
    const val FRIEND_L_PUNISHMENT = "l_punishment" // 好友单向惩罚（单边被封号和关闭音视频权限） 0无处罚 1 限制聊天 2限制音视频 3封号 4双向拉黑
    const val FRIEND_PRIVATE_CONVERSATION = "private_conversation" // 是否开启私聊 0是关闭，1是开启
    const val FRIEND_PRIVATE_TIME = "private_time" // 私聊开启时间（时间戳）
    const val FRIEND_STAR_FRIEND_TIME = "friend_star_friend_time" // 标记你为星标好友的时间
    /***风险等级*/
    const val FRIEND_RISK_STATUS = "riskStatus"
    const val FRIEND_RISK_TIME = "riskTime"
    /***用户分享来源*/
    const val FRIEND_WHO_SHARE = "who_share"
    const val READ_STATUS = "readStatus" //阅读状态0：未读，1：已读，默认是0
    const val STATUS = "status" //0:正常  1：删除
    /***------------------------message数据库列名-----------------***/
    const val MSG_CHAT_ID = "chatId" //我们需要根据聊天目标的 ID 进行聊天记录的存取
    const val MSG_STATUS = "status" //消息的状态(成功，已读，未读等)
    const val MSG_NUM = "m_num"
    //我们需要记录该消息由谁发出的,自己还是其它人
    const val MSG_SELF = "self"
    const val MSG_SERVER_ID = "serverId" //服务器返回的id，保存到数据库是用于删除（突破限制转发时使用）
    const val MSG_TYPE = "type" //消息类型，是普通消息，还是客服消息，还是系统消息
    const val MSG_ID = "msgId" //保存返回来的消息Id，
    const val MSG_CONTENT = "content"
    const val MSG_CONTENT_TYPE = "contentType" //消息内容类型，表情 or 文本 等 本地数据使用 0iamge 1video
    //用于标记群聊时看是否还有未点开的红包，默认为0：有、1：代表没有
    const val GROUP_UN_RECV_PACKET = "un_recv_packet "
    const val MSG_CHILD_TYPE = "msgChildType" //消息子类型 收藏夹因编辑需要区分不同的细节类型
    const val MSG_GROUP_READ_COUNT = "read_count" //群聊已读
    const val MSG_GROUP_TOTAL_READ_COUNT = "total_read_count" // 群聊目标总数
    const val MSG_DEL_STATUS = "delStatus" // 消息的删除状态
    const val MSG_LOOK_TIME = "look_Time" // 消息相关阅读时间
    const val MSG_UNREAD_STATUS = "unReadStatus" //消息相关阅读状态
    const val MSG_CONTENT_SIMPLE = "content_simple"
    const val MSG_BUBBLE_ID = "bubble_id" //消息聊天气泡样式
    /**
     * The meaning is inverted compared with most flags here: 0 means it is important and 1 means
     * it is not.
     */
    const val MSG_IMPORTANT_STATUS = "importantStatus" //是否是重要事件 0:是，1:否
    const val MSG_READ_STATUS_MARK = "readStatusMark" //消息是对是已读  0未读，1已读

    /***------------------------conversation数据库列名-----------------***/
    const val CONTACT_ID = "contactId" //会话ID
    const val CONVERSATION_TYPE = "chat_type" //会话类型
    const val CHAT_NOTICE = "notice" //是否免打扰
    const val CHAT_NOTICE_ONLY_AT = "notice_only_at" //是否接收all@消息，默认绝大数是不接受
    const val MSG_EXTRA = "extra"
    const val CHAT_TOP = "top" //是否置顶
    const val AT_COUNT = "atCount" //用户的at数量
    const val UN_READ_COUNT = "unReadCount" //未读数量
    const val CONVERSATION_AT = "conversation_at" //@1:会话@全员 0：不是@全员  默认是 0
    const val CONVERSATION_TOKEN = "token" //token 验证
    const val CONVERSATION_TOKEN_TIME = "tokenTime" //token 时间
    const val CONVERSATION_DRAFT = "draft" //草稿
    const val CONVERSATION_DRAFT_TIME = "draftTime" //草稿时间
    const val CONVERSATION_LAST_TIME = "last_time" //会话最后一跳消息时间

    /**------------------------group数据库列名-----------------**/
    const val GROUP_ID = "groupId" //群ID
    /**
     * This is the same "account" string as FRIEND_ACCOUNT.
     */
    const val GROUP_ACCOUNT = "account"
    const val GROUP_OWNER = "owner" //群主
    const val GROUP_NUM = "num"
    const val GROUP_STATUS = "status"
    const val GROUP_SHOW_MEMBER = "show_group_member" //获取群成员后是否显示成员课意味达 1/0
    const val GROUP_MEMBER_COUNT_HIDE = "groupMemberCountHide" //群用户列表是否隐藏 成员数显示为？
    const val GROUP_SHOW_FUNC_MESSAGE = "show_group_func_message" // 群聊功能，成员加入/主动离开提示（0 不显示 1显示）
    const val GROUP_SHOW_INVITE_MESSAGE = "show_invite_message" // 群聊功能，群成员邀请提示（0 不显示 1显示）
    const val GROUP_SUPER = "group_super" // 是否超级群（0：不是 1是)
    const val GROUP_SUPER_MAX_NUMBER = "superMaxNumber" // 超级群最大人数
    const val GROUP_SUPER_EXPIRED = "group_super_expired" // 超级群过期时间 (时间戳)
    const val GROUP_NAME = "groupName" //群名
    const val GROUP_ICON = "groupIcon" //群头像
    const val GROUP_MEMBER_LIST = "memberlist"
    const val GROUP_INFORMATION = "information"
    const val GROUP_KNOWLEDGE = "knowledge"
    const val GROUP_LABEL = "label"
    const val GROUP_BANNED_TIME = "bannedTime"
    const val GROUP_BANNED_REASON = "bannedReason"
    const val GROUP_MAX_NUMBER = "maxNumber"
    const val GROUP_CURRENT_AM = "current_am"
    const val GROUP_TIME_AM = "time_am"
    const val GROUP_AUTO_RED = "autoRed"
    const val GROUP_MESSAGE_INTERVAL = "messageInterval" // 限制消息间隔（秒）
    const val GROUP_KILL_STATUS = "killStatus" // 踢人状态. 0 禁用 1重要 2普通 3开启
    const val GROUP_IS_MANAGER = "isManager" // 自己是不是当前群的管理员  0  非管理员   1  管理员
    const val GROUP_DISMISS = "dismiss_status" //群是否已经解散（0：否、1：是）
    const val GROUP_NAME_UPDATE = "nameUpdate" //群名 群昵称改变,等别的其他条件改变，但有很多判断条件，只用后边这几个字段，无法满足
    const val GROUP_SHOW_MEMBER_COUNT = "groupShowMemberCount" // 群成员数量是否显示
    const val GROUP_SHUT_UP = "shut_up" //整体禁言状态（0：否、1：是）
    const val GROUP_SHUT_UP_TIME = "shut_up_time" //禁言截止时间
    const val GROUP_SHUT_UP_IDS = "shut_up_ids" //禁言人员id列表，用表情代替
    const val GROUP_ALBUM_ADMIN_LIMIT = "albumAdminLimit" // 专辑权限(创建/删除/编辑):0管理员 1全员
    const val GROUP_MEMBER_IDS = "memberIds" //群成员(只有IDS)(备用，数字用起来不够快)
    const val GROUP_PROTECT = "protect" //是否被转发
    const val GROUP_MANGER_IDS = "mangerIds" //群管理id列表，用表情代替
    const val GROUP_PUNISHMENT = "group_punishment" //0无处罚 1 限制聊天 2限制音视频 3封号 4双向拉黑
    const val GROUP_PUNISHMENT_TIME = "group_punishment_time"
    const val GROUP_MANAGER_AUTHORITY = "group_manager_authority" //管理员权限动态配置（管理成员功能选项使用）


    /**------------------------oftens数据库列名-----------------**/
    const val OFTEN_REMARK = "remark" //备注

    /**------------------------auth数据库列名-----------------**/
    const val AUTH_APP_ICON = "icon" //已授权应用图标
    const val AUTH_APP_NAME = "name" //已授权应用名称
    const val AUTH_APP_PACKAGE = "package" //已授权应用包名
    const val AUTH_SDK_VERSION = "sv" //已授权应用sdk版本
    const val AUTH_APP_KEY = "key" //已授权应用appkey

    const val LATER_ADD_TIME = "laterAddTime"

    /**------------------------ChatBg-----------------**/ //私聊背景图片
    @Deprecated("聊天背景不保存数据库")
    const val CHAT_BG_ID = "chat_bg_id"

    /**------------------------FriendApply_Table-----------------**/
    const val APPLY_ID = "applyId"
    const val APPLY_WAY = "way"
}
