/*
 * Turns UI actions into event calls: each helper fixes or receives an event id and most of them
 * map an Int code or an event-id String to a Chinese label through a when. They then pass id, key
 * and value to one of the onEvent overloads. Codes with no matching branch fall to each when's
 * else, which gives either a fixed fallback label or an empty string, depending on the helper.
 * reportError builds a multi-line error text from the message, the exception's stack trace and
 * whatever the tag listener returns, and hands it to Mloger.e. The listener field is the only
 * mutable state, so setTagListener must run before reportError for the tag to appear, and the
 * constants at the end supply the ids and page names the string-keyed helpers match against.
 */
package com.jallalia.lib.umeng

import android.app.Application
import android.content.Context
import android.util.Log
import com.tencent.mars.xlog.Mloger

/**
 * The object is one process-wide instance, so the listener field is shared by every caller; the
 * suppression only turns off the IDE spell-check inspection for the names in this object.
 */
@Suppress("SpellCheckingInspection")
object UMengUtils {

    /**
     * Supplier of extra tag text for reportError; it is null until setTagListener runs and is
     * invoked again on every reportError call, so the tag reflects the moment of the error rather
     * than the moment of registration.
     */
    private var listener: (() -> String)? = null
    fun setTagListener(listener: () -> String) {
        UMengUtils.listener = listener
    }

    fun preInit(app: Application, debug: Boolean, init: Boolean) {
    }

    @JvmStatic
    fun reportError(err: String, ex: Exception? = null) {
        // The text is built in one chain: the message with a double-dash marker, a line holding
        // the stack trace, then the listener's tag, each ending in a newline. When ex is null the
        // string template inserts the literal text null. With no listener, StringBuilder.append
        // receives a null String and also appends null, so reportError("save") with nothing
        // registered gives save--, then 异常情况---null, then null.
        val build = StringBuilder()
        val text = build.append("$err--\n")
            .append("异常情况---${if (ex == null) null else Log.getStackTraceString(ex)}\n")
            .append(listener?.invoke())
            .append('\n')
            .toString()
        val time = "时间: ${System.currentTimeMillis()}"
        // Only the assembled text is handed on. The listener runs while the text is built, before
        // this line, so a listener that throws ends reportError before anything reaches Mloger.e.
        Mloger.e(text)
    }

    fun init(app: Application) {
    }

    @JvmStatic
    fun onResume(context: Context) {
    }

    @JvmStatic
    fun onPause(context: Context) {
    }


    @JvmStatic
    fun pageStart(type: String) {
    }

    @JvmStatic
    fun pageEnd(type: String) {
    }

    /**
     * Argument count decides which onEvent overload a helper uses. Helpers without a label use the
     * one-argument form, onEventMore() uses the two-argument form, and the labelled helpers use
     * this three-argument form.
     */
    @JvmStatic
    fun onEvent(event_id: String, key: String, value: String) {
        mapOf("key" to value)
    }

    fun onEvent(event_id: String, value: String) {
    }

    /**
     * One-argument form for button events that carry no key or value, such as 10003 and 10005 from
     * the login buttons. Like the two-argument form it is not exposed as a Java static.
     */
    fun onEvent(event_id: String){
    }

    //-----------------------------------------------------消息-----------------------------------------------------//
    /**
     * 双向撤回
     */
    @JvmStatic
    fun onEventDoubleRevoke() {
        // Fixed id, key and label with no parameters, so every call passes the same triple.
        // onEventDoubleRevokeConfirm follows the same pattern with id 10227 and the operation key.
        onEvent("10226", "位置", "双向撤回")
    }

    /**
     * 双向撤回二次确认
     */
    @JvmStatic
    fun onEventDoubleRevokeConfirm() {
        onEvent("10227", "操作项", "一键撤回按钮")
    }

    //-----------------------------------------------------登录注册-----------------------------------------------------//
    /**
     * 版本更新关闭按钮
     */
    const val EVENT_VERSION_UPDATA_CLOSE = "10068"

    /**
     * 免验证登录进入登录途径
     * @param type
     * 0 微信登录页
     * 1 密码登录页
     * 其他 二次登录页
     */
    @JvmStatic
    fun onEventLoginCodeEntrance(type: Int) {
        // Codes 0 and 1 get their own labels, and every other Int, negatives included, falls to
        // the second-login label. A new entry point therefore needs its own branch before else, or
        // it will be counted as second login.
        val key = "位置"
        val value = when (type) {
            0 -> "微信登录页"
            1 -> "密码登录页"
            else -> "二次登录页"
        }
        onEvent("10001", key, value)
    }

    /**
     * 免验证码登录获取验证码操作按钮
     * @param type
     * 0 首次点击
     * 其他 二次获取
     */
    @JvmStatic
    fun onEventLoginCodeGetCode(type: Int) {
        // Key and first value share the same text here. Type 0 passes that text as the value, and
        // any other type passes the second-fetch label instead.
        val key = "首次点击"
        val value = if (type == 0) "首次点击" else "二次获取"
        onEvent("10002", key, value)
    }

    /**
     * 免验证码登录登录按钮点击
     */
    @JvmStatic
    fun onEventLoginCodeLogin() {
        // Only the id is sent, through the one-argument overload; there is no key or label to keep
        // in step with other helpers.
        onEvent("10003")
    }

    /**
     * 密码登录入口途径
     * @param type
     * 0 微信登录
     * 其他 验证码登录
     */
    @JvmStatic
    fun onEventLoginPwdEntrance(type: Int) {
        // Binary split: 0 gives the WeChat label and anything else, for example 1, -1 or 99, gives
        // the verification-code label.
        val key = "位置"
        val value = if (type == 0) "微信登录" else "验证码登录"
        onEvent("10004", key, value)
    }

    /**
     * 设置好友备注头像入口
     */
    @JvmStatic
    fun onEventRemarkIconEntrance() {
        // The label is fixed, so 10203 here and 10204 in the next helper each always receive one
        // constant value under the position key.
        val key = "位置"
        val value = "设置好友备头像入口"
        onEvent("10203", key, value)
    }

    /**
     * 添加/更换备注头像后保存成功
     */
    @JvmStatic
    fun onEventRemarkIconSaveSuccess() {
        val key = "位置"
        val value = "添加/更换备注头像后保存成功"
        onEvent("10204", key, value)
    }

    /**
     * 密码登录页面登录按钮
     */
    @JvmStatic
    fun onEventLoginPwdLogin() {
        onEvent("10005")
    }

    /**
     * 微信登录按钮
     */
    @Deprecated("弃用")
    @JvmStatic
    fun onEventLoginWXLogin() {
        // @Deprecated makes Kotlin callers get a compile warning, but the method still calls
        // onEvent with id 10008 unchanged.
        onEvent("10008")
    }

    /**
     * 一键登录
     * @param type
     * 0 验证码登录页
     * 1 密码登录页
     * 2 二次登录页面
     * 其他 注册页面
     */
    @JvmStatic
    fun onEventOneKeyLogin(type: Int) {
        // Only values 0 to 2 are named. 3 and every other Int, negatives included, land on the
        // registration-page label, so the KDoc's "other" case covers far more than one code.
        val key = "位置"
        val value = when (type) {
            0 -> "验证码登录页"
            1 -> "密码登录页"
            2 -> "二次登录页面"
            else -> "注册页面"
        }
        onEvent("10009", key, value)
    }

    /**
     * 忘记密码入口途径
     * @param type
     * 0 密码登录页
     * 其他 二次登录页面
     */
    @JvmStatic
    fun onEventForgetPwdEntrance(type: Int) {
        // 0 gives the password-login page and any other value gives the second-login page, which
        // mirrors onEventLoginPwdEntrance but under id 10010.
        val key = "位置"
        val value = if (type == 0) "密码登录页" else "二次登录页面"
        onEvent("10010", key, value)
    }

    /**
     * 忘记密码获取验证码点击
     */
    @Deprecated("弃用")
    @JvmStatic
    fun onEventForgetPwdGetCode() {
        // Deprecated like the WeChat login helper; it still calls the one-argument onEvent with
        // its id.
        onEvent("10011")
    }

    /**
     * 忘记密码重置按钮点击
     */
    @JvmStatic
    fun onEventForgetPwdReset() {
        onEvent("10012")
    }

    /**
     * 二次登录页更多按钮点击
     */
    @JvmStatic
    fun onEventMore() {
        // The second string goes to the two-argument overload as a value with no key. The Int
        // overload below uses a different id, 10014, for the items of the same menu.
        onEvent("10013", "二次登录页")
    }

    /**
     * 二次登录页更多操作项点击
     */
    @JvmStatic
    fun onEventMore(type: Int) {
        // 0 is switch account, 1 is register and 2 is freeze account. Anything else, including the
        // cancel button itself, becomes the cancel label.
        val key = "操作项"
        val value = when (type) {
            0 -> "切换账户"
            1 -> "注册"
            2 -> "冻结账户"
            else -> "取消"
        }
        onEvent("10014", key, value)
    }

    /**
     * 注册获取验证码按钮
     */
    @Deprecated("弃用")
    @JvmStatic
    fun onEventRegistGetCode() {
        onEvent("10017")
    }

    /**
     * 注册获取验证码注册
     */
    @Deprecated("弃用")
    @JvmStatic
    fun onEventRegistRegist() {
        onEvent("10018")
    }

    /**
     * 二次登录页面登录按钮
     */
    @JvmStatic
    fun onEventSecondLoginLogin() {
        onEvent("10019")
    }

    //-----------------------------------------------------登录注册-----------------------------------------------------//

    //-----------------------------------------------------启动页-----------------------------------------------------//
    /**
     * 开屏停留时间
     */
    @JvmStatic
    fun onEventVerifyTime(time: String) {
        // The caller formats the duration string, and it is forwarded untouched as the value under
        // the load-time key, so units and rounding are decided by the caller.
        val key = "加载时长"
        onEvent("10020", key, time)
    }

    //-----------------------------------------------------启动页-----------------------------------------------------//


    //-----------------------------------------------------消息页-----------------------------------------------------//
    /**
     * 搜索框点击次数
     */
    @JvmStatic
    fun onEventSearchEntrance(type: Int = -1) {
        // The default -1 is not 0, so a call with no argument gives the contacts label rather than
        // the message page. Only an explicit 0 selects the message page.
        val key = "位置"
        val value = if (type == 0) "消息页" else "通讯录"
        onEvent("10022", key, value)
    }

    /**
     * 点击会话类型
     * @param type
     * 0 单聊
     * 1 文件传输助手
     * 2 政务互联小助手
     * 3 省钱小助手
     * 4 政务互联福利号
     * 5 政务互联在线客服
     * 默认 群聊
     */
    @JvmStatic
    fun onEventConversationType(type: Int = -1) {
        // With the default -1 the else branch gives the group-chat label, so every code outside 0
        // to 5 counts as a group chat; for example 6 and -1 both give 群聊.
        val key = "消息类型"
        val value = when (type) {

            0 -> "单聊"
            1 -> "文件传输助手"
            2 -> "政务互联小助手"
            3 -> "省钱小助手"
            4 -> "政务互联福利号"
            5 -> "政务互联在线客服"
            else -> "群聊"
        }
        onEvent("10023", key, value)
    }

    /**
     * 消息页添加按钮
     */
    @JvmStatic
    fun onEventConversationAdd() {
        onEvent("10024")
    }

    /**
     * 消息页添加按钮操作项
     */
    @JvmStatic
    fun onEventConversationProject(type: Int = -1) {
        // The default -1 reaches else and gives the help label, which is also what any unlisted
        // code yields.
        val key = "操作项"
        val value = when (type) {
            0 -> "添加好友"
            1 -> "发起群聊"
            2 -> "扫一扫"
            else -> "帮助"
        }
        onEvent("10025", key, value)
    }
    //-----------------------------------------------------消息页-----------------------------------------------------//


    //-----------------------------------------------------聊天页-----------------------------------------------------//
    /**
     * 聊天页语音录入按钮点击
     */
    @JvmStatic
    fun onEventChatVoiceEntrance() {
        onEvent("10026")
    }

    /**
     * 聊天页语音录入按钮点击触发方式
     * @param type
     * 0 点击
     * 1 长按
     */
    @JvmStatic
    fun onEventChatVoiceAction(type: Int = -1) {
        // Unlike the login helpers, unmatched codes here give an empty value. A call with the
        // default -1 still passes id 10027 and the operation key, but with a blank label.
        val key = "操作项"
        val value = when (type) {
            0 -> "点击"
            1 -> "长按"
            else -> ""
        }
        onEvent("10027", key, value)
    }

    /**
     * 语音录制结束按钮点击
     */
    @JvmStatic
    fun onEventChatVoiceRecordEnd() {
        onEvent("10028")
    }

    /**
     * 试听语音播放按钮点击
     */
    @JvmStatic
    fun onEventChatVoiceRecordPlay() {
        onEvent("10029")
    }

    /**
     * 试听语音发送
     * @param type
     * 0 纯文字
     * 1 纯语音
     * 其他 语音与文字
     */
    @JvmStatic
    fun onEventChatVoiceRecordSend(type: Int = -1) {
        // The default -1 falls to else, which stands for voice plus text. Only 0 and 1 select the
        // single-kind labels.
        val key = "操作项"
        val value = when (type) {
            0 -> "纯文字"
            1 -> "纯语音"
            else -> "语音与文字"
        }
        onEvent("10030", key, value)
    }

    /**
     * 语音录制关闭按钮
     * @param type
     * 0 录音页
     * 1 试听页
     */
    @JvmStatic
    fun onEventChatVoiceRecordClose(type: Int = -1) {
        // 0 is the recording page and 1 the preview page. The default -1 and any other code give
        // an empty value under the position key.
        val key = "位置"
        val value = when (type) {
            0 -> "录音页"
            1 -> "试听页"
            else -> ""
        }
        onEvent("10031", key, value)
    }
    /**
     * 聊天页语音录制发送
     */
    @JvmStatic
    fun onEventChatVoiceLongSend() {
        onEvent("10032")
    }

    /**
     * 聊天页语音录制取消
     */
    @JvmStatic
    fun onEventChatVoiceLongCancel() {
        onEvent("10033")
    }

    /**
     * 聊天页功能按钮总点击
     */
    @JvmStatic
    fun onEventChatInputMore() {
        onEvent("10034")
    }

    /**
     * 聊天页功能按钮分项点击
     */
    @JvmStatic
    fun onEventChatInputMoreClick(id: Long = -1) {
        // The Long id is matched against 0L to 7L. Any other id, including the default -1, becomes
        // the else label with the number appended, so id 12 gives 运营位12 and the default gives
        // 运营位-1, and extra grid entries need no new branch.
        val key = "操作项"
        val value = when (id) {
            0L -> "图片"
            1L -> "拍摄"
            2L -> "我的名片"
            3L -> "零钱红包"
            4L -> "零钱转账"
            5L -> "收藏"
            6L -> "名片"
            7L -> "文件"
            else -> "运营位$id"
        }
        onEvent("10035", key, value)
    }

    /**
     * 聊天页更多按钮点击
     * @param type
     * 0 群聊
     * 默认 单聊
     */
    @JvmStatic
    fun onEventChatActivityMore(type: Int = -1) {
        // Only 0 maps to group chat. The default -1 and every other value give single chat.
        val key = "类型"
        val value = if (type == 0) "群聊" else "单聊"
        onEvent("10036", key, value)
    }
    //-----------------------------------------------------聊天页-----------------------------------------------------//


    //-----------------------------------------------------通讯录页-----------------------------------------------------//
    /**
     * 好友功能按钮分项点击
     * @param type
     * 0 新的朋友
     * 1 邀请微信好友
     * 2 群聊
     * 3 手机联系人
     */
    @JvmStatic
    fun onEventContactNav(type: Int = -1) {
        // Codes 0 to 3 follow the KDoc order. The default -1 and any other code give an empty
        // label under id 10037.
        val key = "操作项"
        val value = when (type) {
            0 -> "新的朋友"
            1 -> "邀请微信好友"
            2 -> "群聊"
            3 -> "手机联系人"
            else -> ""
        }
        onEvent("10037", key, value)
    }

    /**
     * 项目好友按钮点击
     */
    @JvmStatic
    fun onEventContactFriend() {
        onEvent("10038")
    }

    /**
     * 好友右上角更多按钮点击
     */
    @JvmStatic
    fun onEventContactMore() {
        onEvent("10039")
    }
    //-----------------------------------------------------通讯录页-----------------------------------------------------//

    //-----------------------------------------------------添加页-----------------------------------------------------//
    /**
     * 添加好友进入类型
     * @param type
     * 0 搜索政务互联号
     * 1 扫一扫
     * 2 邀请微信好友
     * 3 手机联系人
     * 4 国外号码
     */
    @JvmStatic
    fun onEventAddFrienType(type: Int = -1) {
        // Five named codes, 0 to 4. A new add-friend route needs its own branch here, or it passes
        // an empty value for 10040.
        val key = "操作项"
        val value = when (type) {
            0 -> "搜索政务互联号"
            1 -> "扫一扫"
            2 -> "邀请微信好友"
            3 -> "手机联系人"
            4 -> "国外号码"
            else -> ""
        }
        onEvent("10040", key, value)
    }
    //-----------------------------------------------------添加页-----------------------------------------------------//

    //-----------------------------------------------------发现页-----------------------------------------------------//
    /**
     * 我的头像进入点击
     */
    @JvmStatic
    fun onEventMyAvatar() {
        onEvent("10043")
    }

    /**
     * 我的二维码进入点击
     */
    @JvmStatic
    fun onEventMyQrCode() {
        onEvent("10044")
    }

    /**
     * 个人中心功能项点击
     *
     * @param type
     * 0 扫一扫
     * 1 零钱
     * 2 金币
     * 3 相册
     * 4 收藏
     * 5 帮助
     * 6 设置
     */
    @JvmStatic
    fun onEventUserProject(type: Int = -1) {
        // Seven named codes, 0 to 6, in KDoc order. A new menu item needs a branch here; otherwise
        // it passes an empty value for 10045.
        val key = "操作项"
        val value = when (type) {
            0 -> "扫一扫"
            1 -> "零钱"
            2 -> "金币"
            3 -> "相册"
            4 -> "收藏"
            5 -> "帮助"
            6 -> "设置"
            else -> ""
        }
        onEvent("10045", key, value)
    }
    //-----------------------------------------------------发现页-----------------------------------------------------//

    //-----------------------------------------------------信息注册-----------------------------------------------------//
    /**
     * 信息完善点击
     */
    @JvmStatic
    fun onEventRegistInfoComplete() {
        onEvent("10046")
    }
    //-----------------------------------------------------信息注册-----------------------------------------------------//

    /**
     * 二维码页面各按钮
     * @param id id（我的二维码 10058，群二维码10059）
     * @param type
     * 0 分享
     * 1 政务互联好友
     * 2 微信好友
     * 3 朋友圈
     */
    @JvmStatic
    fun onEventQrcode(id: String, type: Int = -1) {
        // The event id comes from the caller, so one label table serves both QR pages; the ids
        // named in the KDoc equal EVENT_MY_QRCODE and EVENT_GROUP_QRCODE below. Nothing checks the
        // id, so any string passed in is forwarded as the event id.
        val key = "操作项"
        val value = when (type) {
            0 -> "分享"
            1 -> "政务互联好友"
            2 -> "微信好友"
            3 -> "朋友圈"
            else -> ""
        }
        onEvent(id, key, value)
    }

    //-----------------------------------------------------my---------------------------------------------------------
    /**
     * 重要的事与消息操作
     * @param type
     * 0 重要的事列表
     * 1 引用
     * 2 转发
     * 3 删除
     * 4 多选
     * 5 @我的列表
     * 6 多选删除
     */
    @JvmStatic
    fun onEventImportantButton(id: String, type: Int = -1) {
        // As in onEventQrcode, the id is forwarded unchanged and only type is translated. Codes
        // outside 0 to 6, including the default -1, give an empty label.
        val key = "操作项"
        val value = when (type) {
            0 -> "重要的事列表"
            1 -> "引用"
            2 -> "转发"
            3 -> "删除"
            4 -> "多选"
            5 -> "@我的列表"
            6 -> "多选删除"
            else -> ""
        }
        onEvent(id, key, value)
    }

    //-----------------------------------------------------chat---------------------------------------------------------
    /**
     * 消息长按弹窗点击
     * @param type
     * 0 表情1
     * 1 表情2
     * 2 表情3
     * 3 表情4
     * 4 表情5
     * 5 转发
     * 6 复制
     * 7 收藏
     * 8 引用
     * 9 删除
     * 10 多选
     * 11 重要的事
     * 12 私聊
     * 13 大爆炸
     * 14 全选
     */
    @JvmStatic
    fun onEventMsgPopupClick(id: String, type: Int = -1) {
        // Codes 0 to 14 map one-to-one onto the KDoc list, and the first five are the five emoji
        // slots in order. Any other code gives an empty label, so a new popup item needs a new
        // branch.
        val key = "操作项"
        val value = when (type) {
            0 -> "表情1"
            1 -> "表情2"
            2 -> "表情3"
            3 -> "表情4"
            4 -> "表情5"
            5 -> "转发"
            6 -> "复制"
            7 -> "收藏"
            8 -> "引用"
            9 -> "删除"
            10 -> "多选"
            11 -> "重要的事"
            12 -> "私聊"
            13 -> "大爆炸"
            14 -> "全选"
            else -> ""
        }
        onEvent(id, key, value)
    }

    //-----------------------------------------------------secret---------------------------------------------------
    /**
     * 秘密好友添加页按钮
     * @param type
     * 0 添加好友
     * 1 设置
     * 2 右上角分享
     * 3 添加分享
     */
    @JvmStatic
    fun onEventAddSfriend(type: Int = -1) {
        // The id comes from EVENT_ADD_SFRIEND rather than from a literal, so changing that
        // constant changes which event this helper produces. The screen-lock, secret-friend list
        // and post-type helpers below work the same way with their constants.
        val key = "操作项"
        val value = when (type) {
            0 -> "添加好友"
            1 -> "设置"
            2 -> "右上角分享"
            3 -> "添加分享"
            else -> ""
        }
        onEvent(EVENT_ADD_SFRIEND, key, value)
    }

    /**
     * 秘密好友底部按钮
     * @param type
     * 0 秘密好友列表
     * 1 设置
     * 2 功能介绍
     * 3 右上角分享
     */
    @JvmStatic
    fun onEventSfriendList(type: Int = -1) {
        val key = "操作项"
        val value = when (type) {
            0 -> "秘密好友列表"
            1 -> "设置"
            2 -> "功能介绍"
            3 -> "右上角分享"
            else -> ""
        }
        onEvent(EVENT_SFRIEND_LIST, key, value)
    }

    /**
     * 屏幕锁开关点击
     * @param type
     * 0 设置手势密码
     * 1 设置数字密码
     * 2 跳过
     */
    @JvmStatic
    fun onEventScreenLock(type: Int = -1) {
        // Three named choices, 0 to 2. The default -1 gives an empty label under
        // EVENT_SCREEN_LOCK.
        val key = "操作项"
        val value = when (type) {
            0 -> "设置手势密码"
            1 -> "设置数字密码"
            2 -> "跳过"
            else -> ""
        }
        onEvent(EVENT_SCREEN_LOCK, key, value)
    }

    /**
     * 动态发布进入点击
     * @param type
     * 0 发布
     * 1 添加图片
     * 2 表情icon
     * 3 GIFicon
     * 4 文案icon
     */
    @JvmStatic
    fun onEventDynamicPostType(type: Int = -1) {
        // Codes 0 to 4 cover the publish button and the four toolbar icons, and unmatched codes
        // give an empty label.
        val key = "操作项"
        val value = when (type) {
            0 -> "发布"
            1 -> "添加图片"
            2 -> "表情icon"
            3 -> "GIFicon"
            4 -> "文案icon"
            else -> ""
        }
        onEvent(EVENT_DYNAMIC_POST_TYPE, key, value)
    }

    /**
     * 靓号点击项目
     * @param event
     * 靓号 10090
     * 我的靓号 10091
     * 搜索 10092
     * 更多 10093（上报 typeName）
     * 续费 10094
     */
    @JvmStatic
    fun onEventLiang(event: String, typeName: String = "") {
        // Ids are matched as string literals that equal EVENT_ME_LIANG, EVENT_LIANG_MY_LIANG,
        // EVENT_LIANG_SEARCH, EVENT_LIANG_MORE and EVENT_LIANG_RENEW, so either the constant or
        // the literal works. Only 10093 uses typeName: onEventLiang("10093", "x") passes x as the
        // value, the other ids ignore it, and unknown ids give an empty label.
        val value: String = when (event) {
            "10090" -> "靓号"
            "10091" -> "我的靓号"
            "10092" -> "搜索"
            "10093" -> typeName
            "10094" -> "续费"
            else -> ""
        }
        // The key is always the operation key, even for unknown ids, so an unmatched event still
        // arrives with that key and an empty value.
        onEvent(event, "操作项", value)
    }

    /**
     * 群发助手页面各种按键点击
     * @param event
     * @param typeName 相册/拍摄/名片
     */
    @JvmStatic
    fun onEventGroupSend(event: String, typeName: Int = 0) {
        // The event decides the label. typeName matters only for EVENT_GROUP_SEND_MORE_DET, where
        // 0 (also the default) gives album, 1 gives shooting and any other value gives card. Both
        // entrance ids share one label, so only the id itself tells them apart.
        val value = when (event) {
            EVENT_GROUP_SEND_ENTRANCE,EVENT_GROUP_SEND_ENTRANCE2 -> "群发助手"
            EVENT_GROUP_SEND_CREATE -> "新建群发"
            EVENT_GROUP_SEND_CARD -> "群发卡"
            EVENT_GROUP_SEND_RECORDS -> "购买记录"
            EVENT_GROUP_SEND_PAY -> "立即支付"
            EVENT_GROUP_SEND_VOICE -> "语音图标"
            EVENT_GROUP_SEND_INPUT -> "输入框"
            EVENT_GROUP_SEND_EMOJI -> "表情图标"
            EVENT_GROUP_SEND_MORE -> "加号"
            EVENT_GROUP_SEND_MORE_DET ->
                when (typeName) {
                    0 -> "相册"
                    1 -> "拍摄"
                    else -> "名片"
                }
            EVENT_GROUP_SEND_DELETE -> "删除"
            EVENT_GROUP_SEND_AGAIN -> "再发一条"
            else -> ""
        }
        onEvent(event, "操作项", value)
    }

    /**
     * 会员点击项目
     * @param event
     * 会员购买记录 10112
     * 颜色 10114
     * 立即开通 10115
     * @param typeName
     * 0 默认
     * 1 落日黄
     * 2 赤霞红
     */
    @JvmStatic
    fun onEventVip(event: String, typeName: Int = 0) {
        // Key and value come from two parallel when expressions on the same event. An event added
        // to one but not the other gets a blank key or a blank value, and unknown events get empty
        // strings for both.
        val key = when (event) {
            EVENT_VIP_PURCHASE_RECORDS -> "位置"
            EVENT_VIP_COLOR -> "操作项"
            EVENT_VIP_ACTIVATE_NOW -> "位置"
            else -> ""
        }
        val value: String = when (event) {
            EVENT_VIP_PURCHASE_RECORDS -> "会员购买记录"
            // Colour codes outside 0 to 2, for example 5, fall back to the default label, the same
            // as 0.
            EVENT_VIP_COLOR -> when (typeName) {
                0 -> "默认"
                1 -> "落日黄"
                2 -> "赤霞红"
                else -> "默认"
            }
            EVENT_VIP_ACTIVATE_NOW -> "立即开通"
            else -> ""
        }
        onEvent(event, key, value)
    }

    /**
     * 搜索
     * @param event  10131(群聊详情-搜索)
     */
    @JvmStatic
    fun onEventSearch(event: String) {
        // Both key and value depend on the same comparison, so only 10131 gets a non-empty pair.
        // Any other id is still passed on, with an empty key and an empty value.
        val key = if (event == EVENT_SEARCH_GROUP_DETAIL) "位置" else ""
        val value = if (event == EVENT_SEARCH_GROUP_DETAIL) "群聊详情-搜索" else ""
        onEvent(event, key, value)
    }

    /**
     * 邀请好友 Banner
     * @param event  10069(马上邀约好友按钮) 10070(邀请方式)
     * @param type
     *  1 朋友圈，其他 邀请微信好友
     */
    @JvmStatic
    fun onEnventBanner(event: String, type: Int = 0) {
        // For 10070, type 1 means moments and every other value, including the default 0, means
        // WeChat friends. For 10069 type is ignored.
        val value = when (event) {
            EVENT_BANNER_INVITE -> "马上邀约好友按钮"
            EVENT_BANNER_INVITE_TYPE -> if (type==1) "朋友圈" else "邀请微信好友"
            else -> ""
        }
        onEvent(event, "操作项", value)
    }

    /**
     * 超级群详情
     * @param type 操作项
     */
    @JvmStatic
    fun onEnventSGroup(type: String) {
        // The caller's string becomes the value verbatim under a fixed id and key; no mapping or
        // empty check is done here.
        onEvent(EVENT_SUPER_GROUP_DETAIL, "操作项", type)
    }

    /**
     * 会员排行
     * @param event  10141~10148
     * @param type
     *  10145 时：1 好友排行榜，其他 全球排行榜
     */
    @JvmStatic
    fun onEnventVipRank(event: String, type: Int = 0) {
        // Seven of the eight ids share the operation key. Only EVENT_VIP_RANK_TYPE (10145) uses
        // the column-id key and reads type: 1 gives the friends board, and any other value,
        // including the default 0, gives the global board.
        val key = when (event) {
            EVENT_MY_VIP_GRADE_MORE -> "操作项"
            EVENT_MY_VIP_GRADE_ACCELERATE -> "操作项"
            EVENT_MY_VIP_GRADE_LIANG -> "操作项"
            EVENT_VIP_RANK_EXPLAIN -> "操作项"
            EVENT_VIP_RANK_LIANG -> "操作项"
            EVENT_MY_VIP_MSG_READ -> "操作项"
            EVENT_MY_VIP_ENJOY_RANK -> "操作项"
            EVENT_VIP_RANK_TYPE -> "栏目ID"
            else -> ""
        }
        val value = when (event) {
            EVENT_MY_VIP_GRADE_MORE -> "排行榜"
            EVENT_MY_VIP_GRADE_ACCELERATE -> "加速升级"
            EVENT_MY_VIP_GRADE_LIANG -> "靓号立即购买按钮"
            EVENT_VIP_RANK_EXPLAIN -> "说明"
            EVENT_VIP_RANK_LIANG -> "靓号立即购买按钮"
            EVENT_MY_VIP_MSG_READ -> "关闭消息已读（开启）"
            EVENT_MY_VIP_ENJOY_RANK -> "参与会员排行（关闭）"
            EVENT_VIP_RANK_TYPE -> if (type==1) "好友排行榜" else "全球排行榜"
            else -> ""
        }
        onEvent(event, key, value)
    }

    /**
     * 政务互联会员页面支付
     * @param event
     * 未开通弹窗/已开通弹窗的各按钮
     */
    @JvmStatic
    fun onEnventVipPay(event: String) {
        // The key is the position key for every event, unknown ones included. The values group the
        // pay-dialog ids by button role, so 10151, 10154, 10159 and EVENT_MY_PRI_PAY_OPEN_D all
        // get the same immediate-pay label.
        val key = "位置"
        val value = when (event) {
            EVENT_MY_VIP_PAY_UNOPEN, EVENT_MY_VIP_PAY_UNOPEN_D, EVENT_MY_VIP_PAY_OPEN_D -> "立即支付按钮"
            EVENT_MY_VIP_PAY_UNOPEN_CLOSE,EVENT_MY_PRI_PAY_OPEN_CLOSE-> "关闭弹窗"
            EVENT_MY_VIP_PAY_OPEN, EVENT_MY_PRI_PAY_OPEN -> "立即续费按钮"
            EVENT_MY_PRI_PAY_OPEN_D -> "立即支付按钮"
            EVENT_MY_PRI_PAY_UNOPEN -> "立即开通按钮"
            else -> ""
        }
        onEvent(event, key, value)
    }

    /**
     * 政务互联会员专属增值专享功能
     * @param event 10160~10190
     * @param type 部分事件上报的操作项内容
     */
    @JvmStatic
    fun onEventVipPrivilege(event: String, type:String?= null) {
        // There are three key groups: position for entry and cancel buttons, operation for choices
        // and results, and column id for the two id events. The trailing comma at the end of each
        // list is allowed in Kotlin when branches and adds no extra case.
        val key = when (event) {
            EVENT_VIP_CBG_PEN_GRO,EVENT_VIP_CBG_PEN_SIN,EVENT_VIP_CBG_PEN_SET,EVENT_VIP_BUB_PEN_CAN,EVENT_VIP_BUB_PEN_SET,
            EVENT_VIP_PRI_BACK_SET,EVENT_VIP_PRI_TOP_SET,EVENT_VIP_PRI_TOP_DYN,EVENT_VIP_PRI_GO_OPEN,EVENT_VIP_DRE_PEN_SET,
            EVENT_VIP_DRE_PEN_CAN,EVENT_VIP_DRE_NAM_SET,EVENT_VIP_DRE_NAM_CAN,EVENT_VIP_COU_MORE, -> "位置"
            EVENT_VIP_CBG_SIN_OK,EVENT_VIP_CBG_GRO_OK,EVENT_VIP_BUB_PEN_OK,EVENT_VIP_PRI_BACK_FRI,EVENT_VIP_PRI_BACK_SUC,
            EVENT_VIP_PRI_TOP_SUC,EVENT_VIP_PRI_TOP_CAN,EVENT_VIP_PRI_HIDE_AC,EVENT_VIP_DRE_PEN_OK, -> "操作项"
            EVENT_VIP_PRI_NAME,EVENT_VIP_PRI_NAME_UN, -> "栏目ID"
            else -> ""
        }
        val value = when (event) {
            // The two background-setting ids share one label, so only the event id tells the
            // single-chat case from the group case.
            EVENT_VIP_CBG_PEN_SIN,EVENT_VIP_CBG_PEN_GRO, -> "设置单前聊天背景"
            // For the two background confirm events the caller's type becomes the value, with null
            // turned into an empty string. EVENT_VIP_CBG_SIN_OK with type "blue" passes the
            // operation key and value blue; with no type it passes an empty value.
            EVENT_VIP_CBG_SIN_OK,EVENT_VIP_CBG_GRO_OK, -> type ?: ""
            EVENT_VIP_CBG_PEN_SET -> "个性背景"
            EVENT_VIP_BUB_PEN_CAN -> "取消按钮"
            EVENT_VIP_BUB_PEN_SET -> "多彩气泡"
            EVENT_VIP_PRI_BACK_SET -> "找回好友"
            EVENT_VIP_PRI_BACK_FRI -> "找回按钮"
            EVENT_VIP_PRI_BACK_SUC -> "添加成功"
            EVENT_VIP_PRI_TOP_SET -> "动态置顶"
            EVENT_VIP_PRI_TOP_DYN -> "动态置顶操作项"
            EVENT_VIP_PRI_GO_OPEN -> "去开通按钮"
            EVENT_VIP_PRI_TOP_SUC -> "置顶动态"
            EVENT_VIP_PRI_TOP_CAN -> "取消置顶"
            EVENT_VIP_PRI_HIDE_AC -> "隐藏政务互联号（开启）"
            EVENT_VIP_DRE_PEN_SET -> "头像挂件"
            EVENT_VIP_DRE_PEN_OK -> type ?: ""
            EVENT_VIP_DRE_PEN_CAN,EVENT_VIP_DRE_NAM_CAN, -> "取消按钮"
            EVENT_VIP_DRE_NAM_SET -> "铭牌、昵称颜色"
            EVENT_VIP_COU_MORE -> "更多"
            // EVENT_VIP_BUB_PEN_OK sits in this branch with the two id events, so its value also
            // comes from type, while its key is the operation key from the first when.
            EVENT_VIP_PRI_NAME,EVENT_VIP_PRI_NAME_UN,EVENT_VIP_BUB_PEN_OK, -> type ?: ""
            else -> ""
        }
        onEvent(event, key, value)
    }

    /**
     * 群聊、私聊弹窗及免费会员邀请等功能
     * @param event 事件ID
     * @param type 部分事件上报的内容
     */
    @JvmStatic
    fun onEventNew(event: String, type:String?= null) {
        // This uses the same two-when layout as onEventVipPrivilege: the first when picks the key
        // and the second the value. An event must appear in both to produce a full pair, and
        // unknown events send an empty key and value.
        val key = when (event) {
            EVENT_EXPLORE_ID-> "栏目ID"
            EVENT_SINGLE_PUNISH_CLICK,EVENT_FREE_VIP_BIND_NOW,EVENT_FREE_VIP_BIND_NEXT,EVENT_FREE_VIP_GETTED_DAYS,
            EVENT_FREE_VIP_INVITED_NUM,EVENT_FREE_VIP_INVITE_FRIEND,EVENT_FREE_VIP_LOOK_INVITER,EVENT_FREE_VIP_BIND_INVITER,
            EVENT_FREE_VIP_GET_BTN,EVENT_FREE_VIP_ACTIVITY_DES,EVENT_SUPER_GROUP_TIMER_ENT,EVENT_GROUP_ADD_MUTE,
            EVENT_GROUP_SOLITAIRE,EVENT_SUPER_GROUP_ENJOIN,EVENT_MODIFY_GROUP_AVATAR,EVENT_LOCATE_IN_CHAT,
            EVENT_GROUP_RENAME_DIALOG,EVENT_GROUP_RENAME_COMPLE,EVENT_CHAT_POP_LOOK_HE -> "位置"
            EVENT_SINGLE_PUNISH_CLEAR,EVENT_SINGLE_PUNISH_TYPE,EVENT_GROUP_PUNISH_OPENED,EVENT_GROUP_PUNISH_CLOSED,
            EVENT_GROUP_MANAGER_AUTH,EVENT_SUPER_GROUP_TIMER_CREAT -> "操作项"
            else -> ""
        }
        val value = when (event) {
            // For EVENT_EXPLORE_ID, EVENT_GROUP_SOLITAIRE, EVENT_GROUP_MANAGER_AUTH,
            // EVENT_SUPER_GROUP_TIMER_CREAT and EVENT_SINGLE_PUNISH_TYPE the value is whatever the
            // caller passes, with null becoming empty. The other listed events get fixed labels.
            EVENT_EXPLORE_ID -> type ?:""
            EVENT_SUPER_GROUP_TIMER_ENT -> "定时消息入口"
            EVENT_GROUP_ADD_MUTE -> "添加成员禁言"
            EVENT_GROUP_SOLITAIRE -> type ?: ""
            EVENT_SUPER_GROUP_ENJOIN -> "加入"
            EVENT_MODIFY_GROUP_AVATAR -> "群头像"
            EVENT_LOCATE_IN_CHAT -> "定位到聊天位置"
            EVENT_GROUP_RENAME_DIALOG -> "快捷命名入口"
            EVENT_GROUP_RENAME_COMPLE -> "完成按钮"
            EVENT_GROUP_MANAGER_AUTH -> type ?: ""
            EVENT_SUPER_GROUP_TIMER_CREAT -> type ?: ""
            EVENT_FREE_VIP_ACTIVITY_DES -> "活动说明"
            EVENT_FREE_VIP_GET_BTN -> "领取免费会员按钮"
            EVENT_FREE_VIP_BIND_INVITER -> "绑定邀请者按钮"
            EVENT_FREE_VIP_LOOK_INVITER -> "查看邀请者按钮"
            EVENT_FREE_VIP_INVITE_FRIEND -> "邀请好友按钮"
            EVENT_FREE_VIP_INVITED_NUM -> "已邀请用户数"
            EVENT_FREE_VIP_GETTED_DAYS -> "已领取天数"
            EVENT_FREE_VIP_BIND_NEXT -> "下一步按钮"
            EVENT_FREE_VIP_BIND_NOW -> "立即绑定"
            EVENT_GROUP_PUNISH_OPENED -> "开启"
            EVENT_GROUP_PUNISH_CLOSED -> "关闭"
            EVENT_SINGLE_PUNISH_CLICK -> "截图踢出"
            EVENT_SINGLE_PUNISH_TYPE -> type ?: ""
            EVENT_SINGLE_PUNISH_CLEAR -> "确定"
            EVENT_CHAT_POP_LOOK_HE -> "只看TA"
            else -> ""
        }
        onEvent(event, key, value)
    }

    //-----------------------------------------------------好友分组-----------------------------------------------------//
    /**
     * 好友分组入口
     */
    @JvmStatic
    fun onEventFriendGroup() {
        // The friend-group helpers use literal ids with a fixed key and label, so each call passes
        // an identical triple. Only the selection-complete helper uses the operation key instead
        // of the position key.
        onEvent("10220", "位置", "好友分组")
    }

    /**
     * 新建好友分组
     */
    @JvmStatic
    fun onEventCreateFriendGroup() {
        onEvent("10221", "位置", "新建按钮")
    }

    /**
     * 新建好友分组完成
     */
    @JvmStatic
    fun onEventCreateFriendGroupComplete() {
        onEvent("10222", "位置", "完成按钮")
    }

    /**
     * 选择好友分组
     */
    @JvmStatic
    fun onEventSelectFriendGroup() {
        onEvent("10224", "位置", "选择好友分组")
    }

    /**
     * 选择好友分组完成
     */
    @JvmStatic
    fun onEventSelectFriendGroupSuccess() {
        onEvent("10225", "操作项", "完成按钮")
    }

    //-----------------------------------------------------页面埋点-----------------------------------------------------//
    @Deprecated("过时")
    @JvmStatic
    fun pageStart(type: Int) {
        // This deprecated path converts an Int page code to a page name and then forwards it to
        // pageStart(String). Codes without a branch, such as 2, 3, 10 or 13, produce an empty
        // name, which is still logged and forwarded.
        val name = when (type) {
            0 -> "login_sms"
            1 -> "login_pw"
            4 -> "login_jiaoyan"
            5 -> "login_erci"
            6 -> "chats"
            7 -> "contacts"
            8 -> "discover"
            9 -> "me"
            11 -> "login_getpw"
            12 -> "chats_singlechat"
            14 -> "chats_groupchat"
            16 -> "chats_wenjian"
            17 -> "chats_zhushou"
            18 -> "chats_shengqian"
            19 -> "chats_fuli"
            20 -> "add_wechat"
            27 -> "login_sms_input"
            29 -> "reg_profile_wechat"
            31 -> "album_photo"
            34 -> "private_album_photo"
            35 -> "moments"
            36 -> "moments_mine"
            37 -> "Sfriend_fist"
            38 -> "Sfriend_add"
            39 -> "Sfriend_home"
            40 -> "N-VIP-home"
            41 -> "Y-VIP-home"
            42 -> "Message_Home_Search"
            43 -> "Group_chat_detail_Search"
            44 -> "Friends-List"
            45 -> "ALL-List"
            else -> ""
        }
        // The log line embeds the resolved name between fixed markers, so code 6 gives
        // -------------UMeng----chats----Start.
        Mloger.e("-------------UMeng----" + name + "----Start")
        pageStart(name)
    }

    @Deprecated("过时")
    @JvmStatic
    fun pageEnd(type: Int) {
        // This table has the same entries as pageStart(Int) and also lists codes 2 and 3. A start
        // and an end for the same code resolve to the same name everywhere else.
        val name = when (type) {
            0 -> "login_sms"
            1 -> "login_pw"
            2 -> "login_wechat"
            3 -> "login_reg"
            4 -> "login_jiaoyan"
            5 -> "login_erci"
            6 -> "chats"
            7 -> "contacts"
            8 -> "discover"
            9 -> "me"
            11 -> "login_getpw"
            12 -> "chats_singlechat"
            14 -> "chats_groupchat"
            16 -> "chats_wenjian"
            17 -> "chats_zhushou"
            18 -> "chats_shengqian"
            19 -> "chats_fuli"
            20 -> "add_wechat"
            27 -> "login_sms_input"
            29 -> "reg_profile_wechat"
            31 -> "album_photo"
            34 -> "private_album_photo"
            35 -> "moments"
            36 -> "moments_mine"
            37 -> "Sfriend_fist"
            38 -> "Sfriend_add"
            39 -> "Sfriend_home"
            40 -> "N-VIP-home"
            41 -> "Y-VIP-home"
            42 -> "Message_Home_Search"
            43 -> "Group_chat_detail_Search"
            44 -> "Friends-List"
            45 -> "ALL-List"
            else -> ""
        }
        // For code 45 this logs the line ending ALL-List----End before pageEnd(String) receives
        // the same name.
        Mloger.e("-------------UMeng----" + name + "----End")
        pageEnd(name)
    }


    const val UMENG_ID = ""

    //公用/通用/部分分类
    const val EVENT_LOCATE_IN_CHAT = "10200"//定位到聊天位置
    const val EVENT_GROUP_RENAME_DIALOG = "10201"//快捷命名入口
    const val EVENT_GROUP_RENAME_COMPLE = "10202"//完成按钮
    /**
     * This constant has no inline label. onEventNew passes the caller's type as its value under
     * the operation key.
     */
    const val EVENT_GROUP_MANAGER_AUTH = "10203"
    const val EVENT_CHAT_POP_LOOK_HE = "10205"//只看TA
    const val EVENT_FREE_VIP_ACTIVITY_DES = "10211"//活动说明
    const val EVENT_FREE_VIP_GET_BTN = "10212"//领取免费会员按钮
    const val EVENT_FREE_VIP_BIND_INVITER = "10213"//绑定邀请者按钮
    const val EVENT_FREE_VIP_LOOK_INVITER = "10214"//查看邀请者按钮
    const val EVENT_FREE_VIP_INVITE_FRIEND = "10215"//邀请好友按钮
    const val EVENT_FREE_VIP_INVITED_NUM = "10216"//已邀请用户数
    const val EVENT_FREE_VIP_GETTED_DAYS = "10217"//已领取天数
    const val EVENT_FREE_VIP_BIND_NEXT = "10218"//下一步按钮
    const val EVENT_FREE_VIP_BIND_NOW = "10219"//立即绑定

    //私聊弹窗功能
    const val EVENT_SINGLE_PUNISH_CLICK = "10206"//截图踢出
    /**
     * onEventNew passes the caller's type as the value for this id, while the click and confirm
     * ids around it get fixed labels.
     */
    const val EVENT_SINGLE_PUNISH_TYPE = "10207"//踢出类型
    const val EVENT_SINGLE_PUNISH_CLEAR = "10208"//确定

    //群惩罚
    const val EVENT_GROUP_PUNISH_OPENED = "10209"//开启
    const val EVENT_GROUP_PUNISH_CLOSED = "10210"//关闭
    const val EVENT_GROUP_ADD_MUTE = "10137"//添加成员禁言

    //超级群定时消息
    const val EVENT_SUPER_GROUP_TIMER_ENT = "10135"//定时消息入口
    /**
     * Like the kick type, this timer id takes its value from the caller's type in onEventNew,
     * under the operation key.
     */
    const val EVENT_SUPER_GROUP_TIMER_CREAT = "10136"
    const val EVENT_GROUP_SOLITAIRE = "10138"//接龙
    const val EVENT_MODIFY_GROUP_AVATAR = "10140"//群头像
    const val EVENT_SUPER_GROUP_ENJOIN = "10139"//加入
    /**
     * onEventNew sends this id with the column-id key and the caller's type as the value.
     */
    const val EVENT_EXPLORE_ID = "10021"//栏目ID
    /**
     * 10090 to 10094 in this block equal the literals onEventLiang matches, so these constants can
     * be passed to it directly.
     */
    const val EVENT_LIANG_MY_LIANG = "10091"//我的靓号
    const val EVENT_LIANG_SEARCH = "10092"//搜索
    const val EVENT_LIANG_MORE = "10093"//更多
    const val EVENT_LIANG_RENEW = "10094"//续费
    /**
     * These three ids are the only ones onEventVip matches; any other id passed there gets an
     * empty key and value.
     */
    const val EVENT_VIP_PURCHASE_RECORDS = "10112"//会员购买记录
    const val EVENT_VIP_COLOR = "10114"//颜色
    const val EVENT_VIP_ACTIVATE_NOW = "10115"//立即开通
    const val EVENT_ME_LIANG = "10090"//靓号
    const val EVENT_LIKING_ENTRY = "10056"//朋友圈点赞用户入口
    const val EVENT_COMMENT_ENTRY = "10055"//朋友圈评论入口

    //超级群
    const val EVENT_SUPER_GROUP_UPDATA_INFO = "10100"
    const val EVENT_SUPER_GROUP_UPDATA_SAVE = "10101"
    const val EVENT_SUPER_GROUP_GAIN_PRIVIL = "10102"
    const val EVENT_SUPER_GROUP_PAY = "10103"
    const val EVENT_SUPER_GROUP_RENEW_INFO = "10104"
    const val EVENT_SUPER_GROUP_RENEW_SAVE = "10105"
    const val EVENT_SUPER_GROUP_RENEW_PRIVIL = "10106"
    const val EVENT_SUPER_GROUP_RENEW_PAY = "10107"
    const val EVENT_SUPER_GROUP_RENEW_DIALOG = "10108"
    const val EVENT_SUPER_GROUP_RENEW_SYSTEM = "10109"
    const val EVENT_SUPER_GROUP_RENEW_LIMIT = "10110"
    /**
     * onEventSearch gives a key and a label only to this id.
     */
    const val EVENT_SEARCH_GROUP_DETAIL = "10131"//群聊详情-搜索
    /**
     * Fixed id used by onEnventSGroup, which pairs it with the operation key and the caller's
     * string.
     */
    const val EVENT_SUPER_GROUP_DETAIL = "10132"
    const val EVENT_SUPER_GROUP_ANN = "10133"

    //聊天页-群公告-编辑
    const val EVENT_SUPER_GROUP_ANN_EDIT = "10134"

    //邀请好友 Banner
    const val EVENT_BANNER_INVITE = "10069"//马上邀约好友按钮
    /**
     * onEnventBanner reads type only for this id: 1 means moments, and any other value means
     * WeChat friends.
     */
    const val EVENT_BANNER_INVITE_TYPE = "10070"//邀请方式

    //群发助手页面
    /**
     * 群发助手入口点击按钮
     */
    const val EVENT_GROUP_SEND_ENTRANCE = "10071"
    /**
     * A second entrance id that gets the same entrance label in onEventGroupSend. Its value comes
     * after 10082 rather than next to 10071.
     */
    const val EVENT_GROUP_SEND_ENTRANCE2 = "10083"

    /**
     * 群发卡页面
     */
    const val EVENT_GROUP_SEND_CARD = "10072"

    /**
     * 群发卡页面新建群发
     */
    const val EVENT_GROUP_SEND_CREATE = "10073"

    /**
     * 群发卡页面购买记录
     */
    const val EVENT_GROUP_SEND_RECORDS = "10074"

    /**
     * 新建群发页面-立即支付
     */
    const val EVENT_GROUP_SEND_PAY = "10075"

    /**
     * 群发输入长按语音图标
     */
    const val EVENT_GROUP_SEND_VOICE = "10076"

    /**
     * 群发输入框输入
     */
    const val EVENT_GROUP_SEND_INPUT = "10077"

    /**
     * 群发输入框表情图标
     */
    const val EVENT_GROUP_SEND_EMOJI = "10078"

    /**
     * 群发卡页面-加号
     */
    const val EVENT_GROUP_SEND_MORE = "10079"

    /**
     * 群发卡页面-加号-相册 拍摄 名片
     */
    const val EVENT_GROUP_SEND_MORE_DET = "10080"

    /**
     * 群发卡页面-删除
     */
    const val EVENT_GROUP_SEND_DELETE = "10081"

    /**
     * 群发卡页面-再发一条
     */
    const val EVENT_GROUP_SEND_AGAIN = "10082"

    //会员页面
    //排行榜
    const val EVENT_MY_VIP_GRADE_MORE = "10141"
    //加速升级
    const val EVENT_MY_VIP_GRADE_ACCELERATE = "10142"
    //靓号立即购买按钮
    const val EVENT_MY_VIP_GRADE_LIANG = "10143"
    //说明
    const val EVENT_VIP_RANK_EXPLAIN = "10144"
    //排行榜栏目ID
    const val EVENT_VIP_RANK_TYPE = "10145"
    //靓号立即购买按钮
    const val EVENT_VIP_RANK_LIANG = "10146"
    //关闭消息已读开关点击
    const val EVENT_MY_VIP_MSG_READ = "10147"
    //参与会员排行开关点击
    const val EVENT_MY_VIP_ENJOY_RANK = "10148"
    //优质VIP弹窗
    const val EVENT_MY_VIP_PAY_UNOPEN = "10151"//立即支付按钮(未开通)
    /**
     * onEnventVipPay gives 10154 the same immediate-pay label as 10151; the two stay distinct only
     * by id.
     */
    const val EVENT_MY_VIP_PAY_UNOPEN_D = "10154"//立即支付按钮(未开通)
    const val EVENT_MY_VIP_PAY_UNOPEN_CLOSE = "10155"//关闭弹窗(未开通)
    const val EVENT_MY_VIP_PAY_OPEN = "10156"//立即续费按钮(已开通)
    const val EVENT_MY_VIP_PAY_OPEN_D = "10159"//立即支付按钮(已开通)
    //普通VIP弹窗
    const val EVENT_MY_PRI_PAY_UNOPEN = "10191"//立即开通按钮(未开通)
    /**
     * In onEnventVipPay this shares the renew label with EVENT_MY_VIP_PAY_OPEN, and 10187 below
     * shares the close label with 10155.
     */
    const val EVENT_MY_PRI_PAY_OPEN = "10185"//立即续费按钮(已开通)
    const val EVENT_MY_PRI_PAY_OPEN_D = "10186"//立即支付按钮(已开通)
    const val EVENT_MY_PRI_PAY_OPEN_CLOSE = "10187"//关闭弹窗(已开通)
    //专属功能跳转开通
    const val EVENT_VIP_PRI_GO_OPEN = "10165"//去开通按钮
    //专属功能-找回好友
    const val EVENT_VIP_PRI_BACK_SET = "10160"//找回好友
    const val EVENT_VIP_PRI_BACK_FRI = "10161"//找回按钮
    const val EVENT_VIP_PRI_BACK_SUC = "10162"//添加成功
    //专属功能-动态置顶
    const val EVENT_VIP_PRI_TOP_DYN = "10164"//动态置顶操作项
    /**
     * These ids are declared out of numeric order (10164 before 10163, 10167 before 10166); only
     * their values matter to the when matching in onEventVipPrivilege.
     */
    const val EVENT_VIP_PRI_TOP_SET = "10163"//动态置顶
    const val EVENT_VIP_PRI_TOP_CAN = "10167"//取消置顶
    const val EVENT_VIP_PRI_TOP_SUC = "10166"//置顶动态
    //专属功能-隐藏政务互联号开关
    const val EVENT_VIP_PRI_HIDE_AC = "10168"//开启操作项
    //专属功能-多彩气泡
    const val EVENT_VIP_BUB_PEN_SET = "10169"//多彩气泡
    const val EVENT_VIP_BUB_PEN_OK = "10170"//切换操作项
    const val EVENT_VIP_BUB_PEN_CAN = "10171"//取消按钮
    //专属功能-个性背景
    const val EVENT_VIP_CBG_PEN_SET = "10172"//个性背景
    /**
     * Both background-setting ids share one label in onEventVipPrivilege. Their confirm ids, 10174
     * and 10176, pass the caller's type as the value.
     */
    const val EVENT_VIP_CBG_PEN_SIN = "10173"//设置单前聊天背景
    const val EVENT_VIP_CBG_SIN_OK = "10174"//更换操作项
    const val EVENT_VIP_CBG_PEN_GRO = "10175"//设置单前聊天背景
    const val EVENT_VIP_CBG_GRO_OK = "10176"//更换操作项
    //专属功能-头像挂件
    const val EVENT_VIP_DRE_PEN_SET = "10177"//头像挂件
    /**
     * Unlike its neighbours, this confirm id takes its value from the caller's type in
     * onEventVipPrivilege.
     */
    const val EVENT_VIP_DRE_PEN_OK = "10178"//更换操作项
    const val EVENT_VIP_DRE_PEN_CAN = "10179"//取消按钮
    //专属功能-铭牌、昵称颜色
    const val EVENT_VIP_DRE_NAM_SET = "10180"//铭牌、昵称颜色
    const val EVENT_VIP_DRE_NAM_CAN = "10181"//取消按钮
    const val EVENT_VIP_COU_MORE = "10182"//更多
    //专属功能-靓号
    const val EVENT_VIP_PRI_NAME = "10183"
    const val EVENT_VIP_PRI_NAME_UN = "10190"

    //----------------------------------ATMessage--------------------------------
    const val EVENT_ATMSG_BUTTON = "10061"

    //----------------------------------ImportantMessage--------------------------------
    const val EVENT_IMPORTANT_BUTTON = "10060"//重要消息功能

    //----------------------------------Album--------------------------------
    const val EVENT_MY_ALBUM = "10048"
    const val EVENT_ALBUM_DETAIL = "10049"
    const val EVENT_ALBUM_VIEW = "10050"

    //----------------------------------私密相册--------------------------------
    const val EVENT_PEIVATE_ALBUM = "10051"//点击私密相册
    const val EVENT_PEIVATE_ALBUM_DETAIL = "10052"//私密相册-图片操作
    //---------------------------------社交---------------------------------------
    const val EVENT_SOCIAL_TAB = "10053"
    const val EVENT_PUBLISHING_PORTAL = "10054"//朋友圈发表入口
    const val EVENT_PUBLISH_BUTTON = "10057"//发表按钮点击
    /**
     * These two ids are the ones the onEventQrcode KDoc names for its id argument.
     */
    const val EVENT_MY_QRCODE = "10058"//我的二维码
    const val EVENT_GROUP_QRCODE = "10059"//群二维码
    //-----------------------------------信息------------------------------------//
    const val EVENT_GROUP_TEXT_MSG = "10062"//群聊文字消息
    //-----------------------------------秘密好友功能------------------------------------//
    const val EVENT_ADD_SFRIEND = "10064"//秘密好友添加页按钮
    const val EVENT_SET_KOULING = "10063"//设置口令
    const val EVENT_SFRIEND_LIST = "10065"//秘密好友底部按钮
    const val EVENT_SCREEN_LOCK = "10066"//屏幕锁开关点击
    const val EVENT_DYNAMIC_POST_TYPE = "10067"//动态发布进入点击

    //-----------------------------------单聊页面------------------------------------//
    const val EVENT_SINGLE_TEXT_MSG = "100621"//单聊文字消息
    const val EVENT_SINGLE_SELECT_MSG = "100623"//单聊选择消息

    //------------------------------------群聊页面------------------------------------//
    const val EVENT_GROUP_SELECT_MSG = "100622"//群聊选择消息

    //--------------------------------------页面--------------------------------
    const val PAGE_CODE_35 = "moments"
    const val PAGE_CODE_36 = "moments_mine"
    const val PAGE_CODE_37 = "Sfriend_fist"
    const val PAGE_CODE_38 = "Sfriend_add"
    const val PAGE_CODE_39 = "Sfriend_home"
    const val PAGE_CODE_40 = "N-VIP-home"
    const val PAGE_CODE_41 = "Y-VIP-home"

    // 新搜索页
    const val PAGE_CODE_42 = "Message_Home_Search"

    // 群详情页搜索页
    const val PAGE_CODE_43 = "Group_chat_detail_Search"

    const val PAGE_CODE_44 = "Friends-List"
    const val PAGE_CODE_45 = "ALL-List"

    /**
     * No Int code maps to PAGE_CODE_46, 47 or 48 in the deprecated page methods, so these names
     * reach pageStart(String) and pageEnd(String) only when passed directly.
     */
    const val PAGE_CODE_46 = "Strategy"

    const val PAGE_CODE_47 = "N-VIP-Privilege-that"

    const val PAGE_CODE_48 = "Y-VIP-Privilege-that"

}
