/*
 * Renders a screenshot-ask system message as one line with two spans: a prompt that includes the
 * formatted time, and a clear action. The payload is JSON nested twice. The message's msg string
 * parses to a systemInfo, and that object's sysMsg string parses to a ScreenshotAsk holding time
 * and enable. showMessageText and getSummary each repeat this parsing and use a time of 0 when
 * either level is empty or malformed. When enabled, clicking the action asks for confirmation and
 * then sends a screenshot-delete message built from the same time.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.TimeUtils

/**
 * @desc 截屏询问
 */
class ScreenshotAskMessage(message: IMBeanMessage) : BaseSystemMessage() {

    /**
     * Pixel size of the theme's small text, read on the first render and cached here; 0 means it
     * has not been read yet.
     */
    private var textSize: Int = 0

    init {
        this.message = message
    }

    /**
     * 解析消息体中的系统消息信息
     */
    private fun getScreenSystemInfo(): SystemMsg.systemInfo? {
        // An empty msg, or JSON that Gson cannot parse, returns null instead of throwing, so
        // callers treat both cases as no payload.
        val msg = message?.msg ?: ""
        return if (TextUtils.isEmpty(msg)) null
        else try {
            JsonUtils.getDefaultGson().fromJson(msg, SystemMsg.systemInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        val systemInfo = getScreenSystemInfo()

        if (textSize == 0) {
            val typedValue = TypedValue()
            val a = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.SSmallTextSize))
            // Falls back to 12 pixels when the theme does not define the attribute.
            textSize = a.getDimensionPixelSize(0, 12)
            a.recycle()
        }
        var enable = false
        var time: Long = 0
        if (systemInfo != null) {
            val screenshotAsk = if (TextUtils.isEmpty(systemInfo.sysMsg)) null
            else try {
                JsonUtils.getDefaultGson().fromJson(systemInfo.sysMsg, SystemMsg.ScreenshotAsk::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            time = screenshotAsk?.time ?: 0
            enable = screenshotAsk?.enable ?: false
        }
        text.visible()
        // reset clears spans left from any earlier bind, so the two spans below are not appended
        // after stale ones; they appear only once display is called.
        text.reset()
        text.setAutoBabushaText(StringUtils.getString(R.string.im_screenshot_punish_system_msg_ask, TimeUtils.getNewChatTime(time, false)), textSize, R.color.theme_sub_text_color, false)
        // The action span always shows; when enable is false it is drawn in the dimmed color and
        // clicking it does nothing.
        text.setAutoBabushaText(StringUtils.getString(R.string.im_screenshot_clear), textSize, if (enable) R.color.theme_btn_color else R.color.green_00d394_30, R.color.transparent, false) { _ ->
            if (enable) {
                // A click within 1000 ms of the previous one under the same key is ignored, so a
                // double tap cannot open two dialogs.
                if (!DebouncingUtils.isValid("ScreenshotAskMessage", 1000)) {
                    return@setAutoBabushaText
                }
                if (context is ChatActivity) {
                    if (context.getPresenter().checkScreenshotAskEnable(message ?: return@setAutoBabushaText)) {
                        ConfirmCancelDialog().setTitle(StringUtils.getString(R.string.im_hint))
                                .setContent(StringUtils.getString(R.string.im_clear_all_msg_cant_restore))
                                .setConfirmListener {
                                    // The delete message carries the same time as the ask and is
                                    // sent together with this ask message; if the factory returns
                                    // a null message, the handler ends without doing anything.
                                    val deleteMessage = SystemMessageFactory.newScreenshotPunish(SystemMsg.ScreenshotDelete(time)).message
                                            ?: return@setConfirmListener
                                    context.sendScreenshotDeleteMessage(deleteMessage, message ?: return@setConfirmListener)
                                }.show(context.supportFragmentManager)
                    }
                }
            }
        }
        text.display()
    }

    override fun getSummary(): String {
        val systemInfo = getScreenSystemInfo()
        val screenshotAsk = if (TextUtils.isEmpty(systemInfo?.sysMsg)) null
        else
            try {
                JsonUtils.getDefaultGson().fromJson(systemInfo?.sysMsg, SystemMsg.ScreenshotAsk::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        return StringUtils.getString(R.string.im_screenshot_punish_system_msg_ask, TimeUtils.getNewChatTime(screenshotAsk?.time
                ?: 0, false))
    }
}
