package com.jallalia.im.basic.constants

/**
 * 实现类共用的常量
 */
object IMConstant {
    /**
     * Share modes run from 1 to 3, but they are declared out of numeric order.
     */
    const val SHARE_WEB_APP = 2  //微信分享独立app
    const val SHARE_WEB_HTML5 = 1  //微信分享单独的h5
    const val SHARE_WEB_HTML5ANDAPP = 3  //微信分享共用h5

    /**接收消息状态 0:接收消息成功*/
    const val RECEIVE_MSG_STATUS_SUSS = 0
    /**接收消息状态 1:接收消息忽略*/
    const val RECEIVE_MSG_STATUS_IGNORE = 1
    /**接收消息状态 2:接收消息重复*/
    const val RECEIVE_MSG_STATUS_REPEAT = 2
    /**接收消息状态 3:接收消息异常*/
    const val RECEIVE_MSG_STATUS_EXCEPTION = 3

    /**消息已读状态 0:已读*/
    const val MSG_READ_STATUS_HAVE = 0
    /**消息已读状态 1:未读*/
    const val MSG_READ_STATUS_UN = 1
    /**消息已读状态 2:有人@你时 未读*/
    const val MSG_READ_STATUS_UN_AT = 2

    /**消息撤回状态 2:未撤回*/
    const val MSG_DEL_STATUS_FALSE = 2
    /**消息编辑类型 56*/
    const val MSG_EDIT = 56


    /**语音已读状态 0:已读*/
    const val VOICE_READ_STATUS_HAVE = 0
    /**语音已读状态 1:未读*/
    const val VOICE_READ_STATUS_UN = 1

    /**红包状态 1:可抢*/
    const val RED_STATUS_CAN = 1
    /**红包状态 2:抢光*/
    const val RED_STATUS_NO = 2
    /**红包状态 3:过期*/
    const val RED_STATUS_OUTTIME = 3
    /**红包状态 3:红包结束*/
    const val RED_STATUS_END = 3
    /**红包状态 4:你还未领取过该红包,无法查看详情*/
    const val RED_STATUS_NO_PERMISSION = 4
    /**红包状态 5 禁止领取*/
    const val RED_STATUS_PROHIBITED = 5


    //心跳广播
    const val HEARTBEAT_REQUEST = "com.jallalia.im.HeartBeat.ACTION"

    //消息忙线
    const val MSG_CALL_BUSY_LINE = 4
    //无法接通
    const val MSG_CALL_OUTTIME = 5
    //拒绝通话
    const val MSG_CALL_REFUSE = 2
    //取消通话
    const val MSG_CALL_CANCEL = 1
    //消息等待
    const val MSG_CALL_WAITING = 0
    //结束通话
    const val MSG_CALL_END = 3

    //反馈消息 90989
    const val GROUP_NOTICE = "90989"
    //客服ID
    const val CONCACT_CUSTOMER_SEV_ID = 10001L

    //邀请链接状态
    //正常状态
    const val GROUP_INVITE_TYPE_NORMAL = 0
    //别人上传的二维码
    const val GROUP_INVITE_TYPE_SCAN = 2
    //进入群里输入群搜索id
    const val GROUP_INVITE_TYPE_ID = 7
    //自己生成的邀请链接默认状态
    const val GROUP_INVITE_TYPE_KEY = 4
    //H5分享的链接
    const val GROUP_INVITE_TYPE_H5 = 6

    //好友申请 1.申请中 2.好友 3.过期
    const val APPLY_STATUS_ING = 1
    /**
     * The request status moves from 1 (pending) to 2 (agreed) or 3 (expired).
     */
    const val APPLY_STATUS_AGREE = 2
    /**
     * Expired is its own value, so it is never mistaken for pending or agreed.
     */
    const val APPLY_STATUS_EXPIRED = 3


    //Ws授权失败，其他地方登录
    val WS_AUTH_FAIL_OTHER = 3

    //点击消息每次最多请求发送的消息
    const val SEND_MSG_MAX = 1000
    //群聊一次显示多少条消息
    const val SEND_MSG_SHOW = 50

    //SharedPF 文件名
    val SP_IM = "im"

    //UserId Key
    val SP_USER_ID = "userId"

    //UserTokenId Key
    val SP_USER_TOKENID = "tokent"

    //心跳 Key
    val SP_HEART_BEAT = "heart"
    //断网前的服务器连接状态
    val SP_SOCKET = "soc"

    //离线登录的普通状态
    val SP_OFFLINE = "offline"

    /**
     * This key lives in the SP_IM file beside SP_OFFLINE, so the two key strings must differ or
     * one value overwrites the other.
     */
    val SP_OFFLINE_SINGLE = "offline_single_err"

    //数据库是否清空
    val SP_DB_DATA = "db_data"

    //口红机
    const val LIPSTICK_AK = "YOUR_LIPSTICK_AK"
    /**
     * The app name, title and content are Chinese text that users see when the event is shared.
     */
    const val LIPSTICK_APP_NAME = "闯关活动"
    const val LIPSTICK_TITLE = "我在参加闯关赢豪礼活动，快来一起闯关吧！"
    const val LIPSTICK_CONTENT = "闯关赢豪礼，闯三关即可有机会获得品牌口红、品牌手机等豪礼"
    /**
     * The icon and share image are fetched from these fixed addresses.
     */
    const val LIPSTICK_ICON_URL = "http://img.app.example/rouge/game_logo.png"
    const val LIPSTICK_IMAGE_URL = "http://img.app.example/rouge/game_share.jpg"
    const val LIPSTICK_MACHINE_URL = "http://game.app.example/mobile.php"

}
