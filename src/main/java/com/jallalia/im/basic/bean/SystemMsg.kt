/*
 * Groups the payload shapes of system messages as nested data classes under SystemMsg, which
 * itself holds no state or logic. The @SerializedName annotations show these shapes are mapped to
 * and from JSON with Gson. Classes without annotations are matched by their property names, so a
 * snake_case property such as order_no must keep its exact spelling to match its key. Each nested
 * class stands alone, and none refers to another.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType

class SystemMsg {

    data class systemInfo(var sysType:IMSystemType, var sysMsg: String, var amount: String? = null)

    /**
     * Same shape as systemInfo, but sysMsg is generic; because Gson sees erased types at runtime,
     * parsing needs the full parameterized type, such as a TypeToken, or sysMsg comes back as a
     * generic map.
     */
    data class systemInfo2<T>(var sysType:IMSystemType, var sysMsg: T,var amount: String? = null)

    /**
     * startTime, endTime and updateTime are plain Longs with no unit stated, so the unit is set by
     * whoever produces the JSON.
     */
    data class SysLoginNotification(
        @SerializedName("title")
        val title:String,
        @SerializedName("content")
        val content: String,
        @SerializedName("startTime")
        val startTime:Long,
        @SerializedName("endTime")
        val endTime:Long,
        @SerializedName("updateTime")
        val updateTime:Long,
    )

    data class systemRed(var senderId: Long? = null, var isEnd: Int? = null, var no: String, var fixation: Int? = null)

    data class SystemRedCoin(var messageId: Long = 0, var orderNo: String, var packetType: Int = 0, var status: Int = 0, var senderId: Long = 0, var receiverId: Long = 0, var groupId: Long = 0,var receiverStatus:Boolean=false)

    data class systemRedOutTime(val type: Int, val id: Long, val order_no: String, var reason:String?="", val wallet_type:Int=0,val send_time:String="")

    // 退款详情消息
    data class SystemRefundDetail(
        @SerializedName("order_no")
        val orderNo: String = "",           // 交易编号
        @SerializedName("amount")
        val amount: Int = 0,                // 交易金额
        @SerializedName("type")
        val type: Int = 0,                  // 支付类型
        @SerializedName("reason")
        val reason: String = "",            // 退款原因
        @SerializedName("refund_time")
        val refundTime: String = "",        // 退款时间
        @SerializedName("refund_way")
        val refundWay: String = "",         // 退款方式
        @SerializedName("remark")
        val remark: String = ""             // 备注
    )



    data class systemRevoke(var time: Long = 0, var type: IMElemType, var content: String)

    data class SystemRedException(var chatId: Long?, var chatName: String, var chatType: IMConversationType, var amount: String?)

    data class systemGroupAuth(var idNames: List<String>? = null)

    data class systemGroupAuthNew(var user_ids: List<Long>? = null, var join_type: Int = 0, var notify_id: Long = 0)

    data class MsgVersion(var versionCode: Int, var versionName: String, var content: String, var type: Int)

    /**
     * Built without arguments, this covers versions 0 through 99999 and registrations from 0 to 0.
     */
    data class sysNoticeBase(val registerStart: Long = 0, val registerEnd: Long = 0, val startVer: Long = 0, val endVer: Long = 99999)//要求版本为第几版才显示精准推送

    data class sysNotice(var title: String, var content: String, var sendTime: Long, var pic: String? = "", var t: Int) //title:标题 content:内容 t:0：文本跳转 t:1:跳图片

    /**
     * When reading, Gson also accepts the singular keys title, content and pic, but writing always
     * uses the plural keys. The JSON key t fills ts.
     */
    data class sysMultiImage(
        @SerializedName(value = "titles", alternate = ["title"])
        var titles: List<String>,
        @SerializedName(value = "contents", alternate = ["content"])
        var contents: List<String>,
        @SerializedName(value = "pics", alternate = ["pic"])
        var pics: List<String>,
        @SerializedName(value = "sendTime")
        var sendTime: Long, @SerializedName(value = "t")
        var ts: List<Int>
    )


    data class sysGroupManger(val ids: String, val type: String)

    data class sysSuperGroup(val groupId: Long, val groupName: String)

    /**
     * Only status 0 counts as closed, so any other value, such as 1 or 2, makes isClose return
     * false.
     */
    data class GroupTimerClear(val status: Int, val time: Int) {
        // status 0 means the timer is off
        fun isClose(): Boolean = status == 0
    }

    data class sysScreenShot(val type: String, val msg: String)

    data class sysSingleTimerClear(val status: Int, val plan: Int? = null, val sendId: Long? = null, val time: Int? = null, var msg: String? = null)

    //服务器通知
    data class ServerSingleTimerClear(val status: Int = 0, val sysType: Int = 0, val sysMsg: String = "")
    //截屏惩罚通知
    data class ScreenshotPunish(val status: Int)

    data class TimerClearInvite(val invite_id: Int, val time: Int, var status: Int = 0)

    //超级红包开关通知 1开启 0关闭
    data class UsableRedSwitch(val status: Int)

    //群名称编辑开关通知 1开启 0关闭
    data class NameUpdateSwitch  (val status: Int)


    //账号禁用
    data class Prohibition(val about_account: Int, val account_status: Int, val title: String, val content: String)

    /**
     * enable is a var that defaults to true, so it can be switched off after parsing without
     * building a new copy.
     */
    data class ScreenshotAsk(val time: Long = 0, var enable: Boolean = true)

    data class ScreenshotDelete(val time: Long = 0)

    data class RtcInterruptedMsg(val chatId: Long, val voiceRtc: Boolean, val groupRtc: Boolean)

}
