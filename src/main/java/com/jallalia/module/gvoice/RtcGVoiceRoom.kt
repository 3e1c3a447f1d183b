/*
 * Wraps TRTCCloud as an RTC room. init takes the engine from TVoiceManager, creates a
 * TVoiceCallBack and registers it with the engine. Join and leave go through TVoiceManager, and a
 * nonzero return becomes a RoomError passed to exportRoomError. A room listener must be added
 * before init, because init reads the listener list then. dispose unregisters and releases the
 * callback before dropping both references.
 */
package com.jallalia.module.gvoice

import android.content.Context
import com.jallalia.rtc.core.error.RoomError
import com.jallalia.rtc.core.error.RtcErrorCode
import com.jallalia.rtc.core.impl.AbstractRtcRoom
import com.tencent.trtc.TRTCCloud

class RtcGVoiceRoom : AbstractRtcRoom() {

    private var mVoiceNotify: TVoiceCallBack? = null
    private var mVoiceEngine: TRTCCloud? = null

    override fun init(context: Context) {
        mVoiceEngine = TVoiceManager.getInstance().getVoiceEngine()
        mVoiceNotify = TVoiceCallBack()
        // Only mRoomListener[0] is checked: listeners added after init, or a first listener of
        // another type, are never connected to mVoiceNotify.
        if (mRoomListener.isNotEmpty()) {
            val listener = mRoomListener[0]
            if (listener is IGVoiceNotifyCallback) {
                mVoiceNotify?.setVoiceNotifyCallback(listener)
            }
        }
        mVoiceEngine?.addListener(mVoiceNotify)
    }

    override fun joinRoom(room: String, token: String) {
        var ret = TVoiceManager.getInstance().enterRoom(room, token)
        GVoiceLog.d("加入房间 $room 结果是 $ret")
        // Zero means success; any other value, e.g. -1, exports ERROR_JOIN_ROOM.
        if (ret != 0) {
            exportRoomError(
                RoomError(
                    RtcErrorCode.RoomError.ERROR_JOIN_ROOM,
                    "加入房间出错"
                )
            )
        }
    }

    override fun quiteRoom(room: String) {
        // exitRoom takes no room, so the room argument only appears in the log.
        var ret = TVoiceManager.getInstance().exitRoom()
        GVoiceLog.d("退出房间 $room 结果 $ret (PS:0为成功)")
        if (ret != 0) {
            exportRoomError(
                RoomError(
                    RtcErrorCode.RoomError.ERROR_LEAVE_ROOM,
                    "退出房间出错"
                )
            )
        }
    }

    fun getVoiceNotify(): TVoiceCallBack? {
        return mVoiceNotify
    }

    override fun dispose() {
        super.dispose()
        // The callback is removed from the engine before it is disposed, so the engine stops
        // delivering to it first.
        mVoiceEngine?.removeListener(mVoiceNotify)
        mVoiceNotify?.dispose()
        mVoiceNotify = null
        mVoiceEngine = null
    }

}
