/*
 * Starts one-to-one voice or video calls and group voice calls from the chat screens.
 * goRtcSingleVoice passes a chain of gates before handing off to sendVoiceCall or sendVideoCall:
 * the prohibition flag, the network, SaaS permission with trtcEnable, an ongoing phone call, an
 * existing RTC session depending on the entry point, a two-second click debounce and the per-type
 * config switches. Both senders request a token from AgoraSocketApi and pass the returned channel
 * to RtcStarer.startRtc. On failure they show a confirm dialog titled with the server message. The
 * only state shared across taps is RtcStarer.mClickTime, which is written after each accepted tap.
 */
package com.jallalia.module.im.presenter

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.agora.http.AgoraSocketApi
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.rtc.RtcRoomSocketApi
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

// 点击电话按钮发起语音/视频通话
class VoicecallPresenter : XPresenter<VoicecallContract.View>(){

    var page = 1

    /**
     * Ends this presenter as onDestroy does: its subscriptions are disposed.
     */
    fun destroy() = onDestroy()

    /**
     *  发起单人语音/视频通话
     */
    fun goRtcSingleVoice(
            context: Context,
            chatId: Long,
            fromType: String,
            type: IMElemType?=null){
        // Returns silently while the prohibition flag is set, before any network check, toast or
        // dialog.
        if (ProhibitionUtils.prohibition) {
            return
        }

        // An unavailable network skips every other check and shows the confirm dialog in the else
        // branch.
        if (NetworkUtil.isNetworkAvailable()) {
            // A null permission result or trtcEnable being false falls through to the fixed toast
            // in the else branch.
            SassCons.checkSassPermission { sassPermission, msg ->
                if (sassPermission != null && sassPermission.trtcEnable) {
                    // 正在打电话
                    // 电话中时所有操作都不允许：
                    if (RtcStarer.isTelephonyCalling(context)) {
                        // Returns without a toast, so an ongoing phone call blocks every RTC
                        // action silently.
                        return@checkSassPermission
                    }
                    // 语音通话中也点击语音， 不提示、其他均提示。
                    if (fromType == FROM_TYPE_SESSION) {
                        // From a session, a live RTC blocks only when the tapped type differs from
                        // the current call kind. For example, during a voice RTC, tapping Call
                        // continues, while tapping CallVideo or passing a null type shows the tip.
                        // A null type therefore always shows the tip while an RTC is live.
                        if (RtcStarer.isInRealRtc() && ((RtcStarer.isVoiceRtc() && type != IMElemType.Call)
                                    || (!RtcStarer.isVoiceRtc() && type != IMElemType.CallVideo))) {
                            ToastUtil.showShort(context.getString(R.string.im_in_dialing_tip))
                            return@checkSassPermission
                        }
                    } else if(fromType == FROM_TYPE_PLUS || fromType == FROM_TYPE_CONTACT_INFO){
                        // From the plus panel or contact info, any live RTC blocks. Other fromType
                        // values skip the in-call checks entirely.
                        if (RtcStarer.isInRealRtc()) {
                            ToastUtil.showShort(context.getString(R.string.im_in_dialing_tip))
                            return@checkSassPermission
                        }
                    }
                    //防止多次点击
                    if (TimeUtils.getServerMillis() - RtcStarer.mClickTime < 2 * 1000) {
                        Mloger.d("Call 多次点击  " + RtcStarer.mClickTime)
                        return@checkSassPermission
                    }

                    // 开关关闭时提示功能暂不开放
                    val isVoice = ConfigManager.getInstance().isRtcSingleVoiceEnable()
                    val isVideo = ConfigManager.getInstance().isRtcSingleVideoEnable()
                    // Runs before the config switches are checked, so it happens even when the
                    // chosen feature then turns out to be unavailable. It is skipped if the
                    // provider is null.
                    AroProviderApi.getIMApi()?.initRtcCall()
                    when (type) {
                        IMElemType.Call -> {
                            if (!isVoice) {
                                ToastUtil.showLong(string(R.string.im_feature_temporarily_unavailable))
                                return@checkSassPermission
                            }
                            sendVoiceCall(context, chatId, fromType)
                        }
                        IMElemType.CallVideo -> {
                            if (!isVideo) {
                                ToastUtil.showLong(string(R.string.im_feature_temporarily_unavailable))
                                return@checkSassPermission
                            }
                            sendVideoCall(context, chatId, fromType)
                        }
                        else -> {
                            // With no explicit type, a call starts directly when exactly one
                            // switch is on. Otherwise the user picks from a two-item dialog.
                            if (!isVoice && isVideo) {
                                sendVideoCall(context, chatId, fromType)
                            } else if (isVoice && !isVideo) {
                                sendVoiceCall(context, chatId, fromType)
                            } else {
                                CenterListDialog(true)
                                        .setContent(" "+string(R.string.rtc_ui_encrypt_voice_rtc) to R.drawable.chat_icon_voicecall,
                                                " "+string(R.string.rtc_ui_encrypt_video_rtc) to R.drawable.chat_icon_videocall)
                                        .setItemProListener{position,item->
                                            when (position) {
                                                // Positions follow the setContent order: 0 is the
                                                // voice item and 1 is the video item.
                                                0 -> {//语音
                                                    sendVoiceCall(context, chatId, fromType)
                                                }
                                                1 -> {
                                                    sendVideoCall(context, chatId, fromType)
                                                }
                                            }
                                        }.show(context)
                            }
                        }
                    }
                    // Reached only on paths that did not return early, so taps rejected by the
                    // config switches leave the timestamp unchanged. When the chooser dialog
                    // opens, the time of the tap is recorded, not the time of the selection.
                    RtcStarer.mClickTime = TimeUtils.getServerMillis();
                } else {
                    ToastUtil.showLong("功能未开通")
                }
            }
        } else {
            // Matches the offline dialog in goRtcGroupVoice.
            val dialog = ConfirmDialog().setConfirm(context.getString(R.string.im_i_got_it)).setTitle(context.getString(R.string.im_rtc_network_error_tip))
            dialog.show(context)
        }
    }
    // 发送视频请求
    private fun sendVideoCall(context: Context, chatId: Long, fromType: String) {

        // The network dialog is shown only when no RTC session is currently active.
        RtcStarer.checkNetWorkData(context, isDialog = !RtcStarer.isNowInRtc) {
            // The callback gets the result of the network check. On false, nothing further
            // happens.
            if (it) {
                // The cast requires context to be an AppCompatActivity, otherwise a
                // ClassCastException is thrown.
                RtcStarer.checkPermission(context as AppCompatActivity, {
                    AgoraSocketApi.getAgoraToken(chatId, 2)
                            .setOnSuss { data, msg ->
                                Mloger.d("Rtc data = $data, msg = $msg")
                                data?.let {
                                    // The video call starts only when both data and its token are
                                    // non-null, as a video (not voice) call.
                                    it.token?.let { token ->
                                        RtcStarer.startRtc(context, chatId, data.channelName, data.videoLen, isVoiceRtc = false, token = token)
                                    }
                                }
                            }.setOnFail { code, errMsg, errObj ->
                                Mloger.d("Rtc code $code, errMsg = $errMsg, errObj = $errObj")
                                // The button text comes from the application context, while the
                                // dialog is shown on the caller's context.
                                ConfirmDialog().setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                                        .setTitle(errMsg).show(context)
                            }
                }, isVoice = false)
            }
        }
    }
    // 发送语音请求
    private fun sendVoiceCall(context: Context, chatId: Long, fromType: String) {

        // Unlike the video path, voice skips checkNetWorkData and goes straight to the permission
        // check with isVoice left at its default.
        RtcStarer.checkPermission(context as AppCompatActivity, {
            AgoraSocketApi.getAgoraToken(chatId, 1)
                    .setOnSuss { data, msg ->
                        Mloger.d("Rtc data = $data, msg = $msg")
                        // Null data is ignored silently. The token is passed as is, without the
                        // non-null check that the video path applies.
                        data?.let {
                            // Voice passes -1 as the length and leaves isVoiceRtc at its
                            // default.
                            RtcStarer.startRtc(context, chatId, it.channelName, voiceLen = -1L, token = it.token)
                        }
                    }.setOnFail { code, errMsg, errObj ->
                        Mloger.d("Rtc code $code, errMsg = $errMsg, errObj = $errObj")
                        ConfirmDialog().setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                                .setTitle(errMsg).show(context)
                    }
        })


    }

    /**
     * Starts a group voice call. Apart from the network check, none of the single-call gates apply
     * here: prohibition, SaaS permission, in-call state, debounce and config switches. fromType
     * and friendIds are forwarded to the room request along with true.
     */
    fun goRtcGroupVoice(context: Context, chatId: Long, fromType: String, friendIds: List<Long>){
        if (NetworkUtil.isNetworkAvailable()) {
            RtcRoomSocketApi.getRtcRoom(chatId, true, fromType,friendIds)
                    .setOnSuss { data, msg ->
                        Mloger.d("Rtc data = $data, msg = $msg")
                        data?.let {
                            // The call starts only when a room is returned. Its string form
                            // becomes the channel, and friendIds is passed as a new mutable list.
                            if (it.room != null) {
                                RtcStarer.startRtc(context, chatId, it.room.toString(), it.voiceLen,isGroupRtc= true ,friendIds.toMutableList())
                            }
                        }
                    }.setOnFail { code, errMsg, errObj ->
                        Mloger.d("Rtc code $code, errMsg = $errMsg, errObj = $errObj")
                        // The failure handling matches the single-call paths: the server errMsg
                        // becomes the dialog title.
                        ConfirmDialog().setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                                .setTitle(errMsg).show(context)
                    }
        } else {
            val dialog = ConfirmDialog().setConfirm(context.getString(R.string.im_i_got_it)).setTitle(context.getString(R.string.im_rtc_network_error_tip))
            dialog.show(context)
        }
    }

    companion object {
        /**
         * goRtcSingleVoice compares fromType against these values with ==. Any other string
         * bypasses both in-call checks.
         */
        const val FROM_TYPE_CONTACT_INFO = "person";
        const val FROM_TYPE_SESSION = "session";
        const val FROM_TYPE_PLUS = "plus";
    }
}
