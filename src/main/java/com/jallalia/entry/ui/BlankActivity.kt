/*
 * Acts as a pass-through screen for notification intents. After a login check it reads the type
 * extra and forwards to an outgoing voice call, an incoming voice call or a chat screen, then
 * closes itself. When AppManager has no MainActivity, each route starts it first and defers the
 * next step by 300 ms on a main-thread coroutine. If the screen-lock check returns true, this page
 * closes without routing. A later result with SCREEN_PWD_REQUEST sends control to the chat route
 * through onActivityResult.
 */
package com.jallalia.entry.ui

import android.content.Intent

import com.google.gson.Gson
import com.jallalia.entry.R
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.tencent.mars.xlog.Mloger

/**
 * 空白Activity看，用来处理通知带有intent跳转的中转页面
 */

class BlankActivity : BaseActivity() {
    companion object {
        /**
         * Request code checked in onActivityResult; a result carrying it resumes the chat route.
         */
        const val SCREEN_PWD_REQUEST = 273
        //打开1对1音频
        const val FROM_TYPE_SINGLE_RTC = 999

        //1对1音频消息推送
        const val FROM_TYPE_SINGLE_RTC_INVITE = 1000
    }

    override fun initEventAndData() {
        // Without a login nothing is routed and this page just finishes.
        if (!UserInfoUtils.getInstance().isLoginWith()) {
            finish()
            return
        }
        try {
            val intent = intent
            // The safe cast gives null for a missing or non-Int extra, and null falls through to
            // goChat.
            val fromType = getExtraType(intent) as? Int
            Mloger.d("fromType = $fromType")
            if (ScreenPwdUtils.isNeedShowScreenPwdActivity(mActivity, intent)) {
                Mloger.d("进入应用锁")
                finish()
            } else {
                if (fromType == FROM_TYPE_SINGLE_RTC) {
                    goSingleVoiceRtc()
                } else if (fromType == FROM_TYPE_SINGLE_RTC_INVITE) {
                    goReceiveSingleVoiceRtc()
                } else {
                    goChat()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_blank
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Mloger.d("onActivityResult $requestCode")
        if (requestCode == SCREEN_PWD_REQUEST) {
            goChat()
        }
    }

    private fun goChat() {
        // The getter runs once here, so the delayed launch below uses the intent built at this
        // point.
        val chatIntent = chatIntent
        // If AppManager finds no MainActivity, it is started first, and the chat screen opens 300
        // ms later from the main-thread coroutine.
        if (AppManager.getInstance().findActivity(MainActivity::class.java) == null) {
            AroUtils.goMainActivity(activity = this)
            mLaunch(mMain){
                mDelay(300)
                startActivity(chatIntent)

                finish()
            }
        } else {
            startActivity(chatIntent)

            finish()
        }
        //如果在通话中，销毁单人通话界面 或 视频通话界面
        val rtcApi = AroProviderApi.getCallApi()
        // The call-in-progress check runs only when the call API provider is present.
        if (rtcApi != null && rtcApi.isRtcCallIng(false)) {
            AppManager.getInstance().finishActivity(RtcSingleVoiceActivity::class.java)
            AppManager.getInstance().finishActivity(VideoCallActivity::class.java)
        }
    }

    /**
     * Every finish call, including those inside the delayed branches, closes the page only 1000 ms
     * later. On the deferred routes the page therefore closes about 1.3 s after routing starts.
     */
    override fun finish() {
        mLaunch(mMain){
            mDelay(1000)
            super.finish()
        }
    }

    /**
     * This is rebuilt on each read. The CustomerSev conversation type opens
     * CustomerServiceChatActivity, and any other type, including null, opens ChatActivity. The id
     * and type extras are passed on from the launching intent.
     */
    private val chatIntent: Intent
        get() {
            val type = getExtraType(intent)
            Mloger.e("----------------------------getChatIntent-------" + type + "--------------" + getExtraId(intent))
            val chatIntent = if (getExtraType(intent) != IMConversationType.CustomerSev) {
                Intent(this@BlankActivity, ChatActivity::class.java)
            } else {
                Intent(this@BlankActivity, CustomerServiceChatActivity::class.java)
            }
            setExtraId(chatIntent, getExtraId(intent))
            setExtraType(chatIntent, type)
            // With CLEAR_TOP and SINGLE_TOP together, an existing instance of the target in the
            // task is reused: the activities above it are removed and it gets the intent through
            // onNewIntent.
            chatIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            return chatIntent
        }

    /**
     * 音频通话
     */
    private fun goSingleVoiceRtc() {
        if (AppManager.getInstance().findActivity(MainActivity::class.java) == null) {
            AroUtils.goMainActivity(activity = this)
            mLaunch(mMain){
                mDelay(300)
                RtcStarer.goRtcVoiceChat()

                finish()
            }
        } else {
            RtcStarer.goRtcVoiceChat()
        }
        finish()
    }

    private fun goReceiveSingleVoiceRtc() {
        try {
            val gson: Gson = JsonUtils.getDefaultGson()
            // Decodes the data extra, read as a JSON string, into BeanRtcMsg; its room, rtcId and
            // voiceLen feed receiveRtc below.
            val rtcMsg = gson.fromJson(getExtraData(intent) as? String, BeanRtcMsg::class.java)
            Mloger.d("rtcMsg = $rtcMsg extraData = ${getExtraData(intent)}")
            if (AppManager.getInstance().findActivity(MainActivity::class.java) == null) {
                AroUtils.goMainActivity(activity = this)
                mLaunch(mMain){
                    mDelay(300)
                    // The id extra is cast to Long here, inside the coroutine and after the 300 ms
                    // delay.
                    val extraId = getExtraId(intent) as Long
                    RtcStarer.receiveRtc(mActivity, extraId, rtcMsg.room, rtcMsg.rtcId, rtcMsg.voiceLen, false)

                    finish()
                }
            } else if (AppManager.getInstance().findActivity(RtcSingleVoiceActivity::class.java) != null) {
                AppManager.getInstance().findActivity(VideoCallActivity::class.java)
            }
        } catch (e: Exception) {
        } finally {
            // This runs on every path, including a decoding exception, so the page always
            // schedules its delayed close.
            finish()
        }
    }
}
