/*
 * Declares the chat screen's callbacks for input-panel actions such as transfers, red packets,
 * media, calls, stickers, group limits and text. Members with empty bodies are optional no-op
 * defaults. Members without bodies must be implemented by every ChatView.
 */
package com.jallalia.module.im.widget.chat

import com.jallalia.im.basic.bean.MsgSticker

interface ChatView {
    /// 转账 创建收款
    fun createCoinsTransfer() {

    }

    /// 创建红包
    fun createCoinsRed() {

    }

    /// 创建红包
    fun createAliPayRed() {

    }

    /// 创建名片
    fun sendCard()

    /// 创建文件
    fun createFile() {

    }

    /// 开始录制隐私视频
    fun sendStamp()

    /// 开始录制隐私照片
    fun sendPhoto()

    /// 开始选择视频
    fun sendVideo()

    /**
     * Abstract, like sendText and sendCard, so every implementer must handle it.
     */
    fun sendImage(include: Boolean)

    /// 开始进入私聊
    fun startEnter()

    // 进入音视频通话
    fun voiceCall() {

    }

    // 开始进入语音
    fun clickVoice() {

    }

    /// 进入收藏
    fun sendFavorite() {

    }

    /// 发送表情贴纸
    fun sendSticker(stickerBody: MsgSticker) {

    }

    /// 显示地图
    fun showCurrentMap() {

    }

    /// 发消息
    fun sendText()

    /**
     * startWithAt defaults to true, so callers may omit it.
     */
    fun startSelectAit(startWithAt: Boolean = true)

    /// 发送后关闭键盘
    fun slidView()

    fun delOutGroup()

    fun bothClear() {

    }

    /**
     * The default body ignores both limits.
     */
    fun onClickSuperGroupLimit(maxNum: Int, superMaxNum: Int) {

    }

    fun expiredSuper() {

    }

    fun goGroupTimedMsg() {

    }

}
