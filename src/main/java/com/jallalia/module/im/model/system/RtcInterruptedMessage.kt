/*
 * Shows a notice that other apps cut off a call, with a redial link that starts the call again.
 * getSystemMsg decodes RtcInterruptedMsg from systemInfo.sysMsg. showMessageText uses its chatId
 * and voiceRtc flag to choose how VoicecallPresenter redials. The text size is read from the theme
 * on the first render and kept in a field for later renders of the same message object.
 */
package com.jallalia.module.im.model.system

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class RtcInterruptedMessage(message: IMBeanMessage) : BaseSystemMessage() {
    /**
     * Each message instance gets its own presenter, and only the redial click handler uses it.
     */
    private val mVoicecallPresenter = VoicecallPresenter()
    
    init {
        this.message = message
    }
    
    override fun getSummary(): String {
        // The summary is a fixed string and does not depend on the decoded payload.
        return Utils.getContext().getString(R.string.im_call_interrupted_by_other_apps)
    }
    
    /**
     * Zero means the size is not yet resolved, and showMessageText fills it in once.
     */
    @SuppressLint("ResourceAsColor")
    private var textSize = 0
    @SuppressLint("ResourceAsColor")
    override fun showMessageText(text: BabushkaText, context: Context) {
        
        if (textSize == 0) {
            val value = TypedValue()
            // Reads SSmallTextSize in pixels and falls back to 12 when the attribute is absent.
            // The TypedArray is recycled right after.
            context.obtainStyledAttributes(value.data, intArrayOf(R.attr.SSmallTextSize)).apply {
                textSize = getDimensionPixelSize(0, 12)
            }.recycle()
        }
        
        val interruptedMsg = getSystemMsg()
        Mloger.d("interruptedMsg = "+interruptedMsg)
        // When decoding gives null, the method returns without resetting or redrawing text.
        if (interruptedMsg != null) {
            text.reset()
            text.setAutoBabushaText(Utils.getContext().getString(R.string.im_call_interrupted_by_other_apps), textSize, R.color.theme_sub_text_color, false)
            text.setAutoBabushaText(" " + context.getString(R.string.im_redial), textSize, R.color.blue_428, R.color.transparent, false) {
                // voiceRtc true redials as a voice call (IMElemType.Call) and false as a video
                // call (CallVideo). Both use the decoded chatId with the source tag "session".
                mVoicecallPresenter.goRtcSingleVoice(context, interruptedMsg.chatId, "session", if (interruptedMsg.voiceRtc) {
                    IMElemType.Call
                } else {
                    IMElemType.CallVideo
                })
            }
            
            text.display()
        }
    }

    /**
     * 获取通话中断消息对象
     */
    fun getSystemMsg():SystemMsg.RtcInterruptedMsg?{
        val sysM =  systemInfo
        val systemType = sysM.sysType

        // Any other system type returns null without parsing. An empty sysMsg or bad JSON also
        // gives null.
        if (systemType == IMSystemType.RtcCallInterrupted) {
            val info = sysM.sysMsg
            
            val rtcInterrupted = if (TextUtils.isEmpty(info))
                null
            else
                try {
                    JsonUtils.getDefaultGson().fromJson(info, SystemMsg.RtcInterruptedMsg::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            return rtcInterrupted
        }
        return null
    }
}
