/*
 * Offers event, page, lifecycle and error reporting entry points as functions on a singleton that
 * keeps no state, so any call, in any order or pairing, has no effect. @JvmStatic lets Java
 * callers use them as static methods instead of going through INSTANCE, and the Int parameters
 * that default to -1 let Kotlin callers omit the value.
 */
package com.jallalia.lib.utlis

import android.content.Context
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

/**
 * Every function in this object has an empty body, so any call here records nothing. ReplaceWith
 * lets the IDE move calls to com.jallalia.lib.umeng.UMengUtils.
 */
@Deprecated("废弃,使用工具类中", ReplaceWith("UMengUtils", "com.jallalia.lib.umeng.UMengUtils"))
object UMengUtils {

    /**
     * 发现小红点
     */
    @JvmStatic
    fun onEventRed(type: String) {
    }

    /**
     * 消息详情搜索入口点击
     */
    @JvmStatic
    fun onEventSearchEntrance(type: Int = -1) {

    }

    /**
     * 消息类型点击
     */
    @JvmStatic
    fun onEventConversationType(type: Int = -1) {

    }

    /**
     * 消息项目切换
     */
    @JvmStatic
    fun onEventConversationProject(type: Int = -1) {

    }

    /**
     * 发送新语音
     */
    @JvmStatic
    fun onEventChatVoiceAction(type: Int = -1) {

    }

    /**
     * 语音消息发送
     */
    @JvmStatic
    fun onEventChatVoiceRecordSend(type: Int = -1) {

    }

    /**
     * 语音面板关闭
     */
    @JvmStatic
    fun onEventChatVoiceRecordClose(type: Int = -1) {

    }

    /**
     * 聊天窗口点击更多
     */
    @JvmStatic
    fun onEventChatInputMoreClick(id: Long = -1L) {

    }

    /**
     * 更多模块点击
     */
    @JvmStatic
    fun onEventChatActivityMore(type: Int = -1) {

    }

    /**
     * 联系人底部导航点击
     */
    @JvmStatic
    fun onEventContactNav(type: Int = -1) {

    }

    /**
     * 添加好友点击
     */
    @JvmStatic
    fun onEventAddFrienType(type: Int = -1) {

    }

    /**
     * 添加微信好友
     */
    @JvmStatic
    fun onEventAddFrienForWXType(type: Int = -1) {

    }

    /**
     * 项目语言切换
     */
    @JvmStatic
    fun onEventUserProject(type: Int = -1) {

    }

    /**
     * Both err and ex are ignored, so nothing is thrown, logged or kept. ex defaults to null, so
     * callers can pass just the message.
     */
    @JvmStatic
    fun  reportError(err:String,ex:Exception? = null){
    }

    /**
     * This overload takes no argument. The Int overload below has no default value, so a call with
     * no argument always resolves here and never becomes ambiguous.
     */
    @JvmStatic
    fun onEventMore() {
    }

    /**
     * The type value is ignored whatever number is passed.
     */
    @JvmStatic
    fun onEventMore(type: Int) {

    }

    /**
     * 第二次登录登录
     */
    @JvmStatic
    fun onEventSecondLoginLogin() {
    }

    /**
     * 密码登录登录登录按钮
     */
    @JvmStatic
    fun onEventLoginPwdLogin() {
    }

    /**
     * 密码登录微信登录入口
     */
    @JvmStatic
    fun onEventLoginWXEntrance(type: Int) {
    }

    /**
     * 密码登录忘记密码
     */
    @JvmStatic
    fun onEventForgetPwdEntrance(type: Int) {
    }

    /**
     * 验证码登录点击登录按钮
     */
    @JvmStatic
    fun onEventLoginCodeLogin() {
    }

    /**
     * 验证码登录获取验证码
     */
    @JvmStatic
    fun onEventLoginCodeGetCode(type: Int) {
    }

    /**
     * 验证码登录微信登录点击
     */
    @JvmStatic
    fun onEventLoginCodeEntrance(type: Int) {

    }

    /**
     * 忘记密码确认修改
     */
    @JvmStatic
    fun onEventForgetPwdReset() {
    }

    /**
     * 忘记密码获取验证码
     */
    @JvmStatic
    fun onEventForgetPwdGetCode() {
    }

    /**
     * 注册一键登录登录按钮
     */
    @JvmStatic
    fun onEventOneKeyLogin(type: Int) {
    }

    /**
     * 消息列表顶部加号
     */
    @JvmStatic
    fun onEventConversationAdd() {

    }

    /**
     * 联系人列表顶部头像
     */
    @JvmStatic
    fun onEventContactMore() {

    }

    /**
     * 联系人添加好友
     */
    @JvmStatic
    fun onEventContactFriend() {

    }

    /**
     * 进入我的二维码
     */
    @JvmStatic
    fun onEventMyQrCode() {

    }

    /**
     * 进入个人头像详情
     */
    @JvmStatic
    fun onEventMyAvatar() {

    }

    /**
     * time is taken as a String and never parsed, so any format, including an empty string, is
     * accepted.
     */
    @JvmStatic
    fun onEventVerifyTime(time: String) {

    }

    /**
     * The voice functions from here down take no arguments, unlike the Int versions above, so
     * callers need no type code for them.
     */
    @JvmStatic
    fun onEventChatVoiceEntrance() {
    }

    @JvmStatic
    fun onEventChatVoiceRecordEnd() {

    }

    @JvmStatic
    fun onEventChatVoiceRecordPlay() {
    }

    @JvmStatic
    fun onEventChatVoiceLongSend() {
    }

    @JvmStatic
    fun onEventChatVoiceLongCancel() {
    }

    @JvmStatic
    fun onEventChatInputMore() {
    }

    /**
     * 友盟统计-fragment页面开始
     */
    @JvmStatic
    fun pageStart(type: Int) {
    }

    /**
     * 友盟统计-fragment页面结束
     */
    @JvmStatic
    fun pageEnd(type: Int) {
    }


    /**
     * The Context is neither read nor stored, so passing an Activity here keeps no reference to it
     * beyond the call.
     */
    @JvmStatic
    fun onResume(context: Context) {
    }

    /**
     * Pairs with onResume by name only, since neither function records anything that the other
     * could check.
     */
    @JvmStatic
    fun onPause(context: Context) {
    }

    
}
