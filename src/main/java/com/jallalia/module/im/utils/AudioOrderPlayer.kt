/*
 * Plays voice chat messages through the shared AppAudioPlayer instance, downloading each voice
 * file first and posting EventBus change events tagged with a message id so chat items can
 * refresh. play sends Voice and VoiceNew messages to dealWithNormalVoice, and dealWithNormalVoice2
 * takes any IVoicePlay holder. Both download through FileDownloadUtils2, reject zero-length files,
 * wrap the file in a MediaHttpSouce and start the player, resuming from the position saved in
 * mProgressMap for that path. Player callbacks set the holder's audio status and reset the saved
 * position on stop or completion. For chat messages that carried a read mark when play was called,
 * completion also posts an event asking for the next voice.
 */
package com.jallalia.module.im.utils

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.im.basic.event.EventChatVoiceNextPlay
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.down.file.DownLoadListener
import com.jallalia.lib.down.file.FileDownloadUtils2
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.BaseVoiceMessage
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.AudioSensorListener
import com.jallalia.module.im.utils.audioplay.IMediaSource
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Used as a lazily created singleton through the companion, so the saved positions and the sensor
 * listener are shared by every caller.
 */
class AudioOrderPlayer {
    /**
     * Maps a voice path to its playback position. seekTo writes it, STOP and COMPLETE reset the
     * entry to 0, prepare-time code reads it to resume, and release clears it.
     */
    private val mProgressMap: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    /**
     * Created by init, or on demand by play and dealWithNormalVoice2 when null, then attached to
     * every MediaHttpSouce before it is prepared.
     */
    private var mAudioSensorListener: AudioSensorListener? = null

    companion object {
        @JvmStatic fun getInstance() = instance
        // 懒加载类的实例
        @get:JvmName("instance")
        val instance: AudioOrderPlayer by lazy { AudioOrderPlayer() }
    }

    /**
     * Builds a new listener on the application context and replaces any listener held before.
     */
    fun init() {
        mAudioSensorListener = AudioSensorListener(BaseApp.instance())
    }

    /**
     * Messages of any other content type are ignored without feedback. The cast expects every
     * Voice or VoiceNew message to be a BaseVoiceMessage.
     */
    fun play(vm: BaseMessage) {
        Mloger.d("播放语音开始 ${vm.message}")
        if (mAudioSensorListener == null) {
            mAudioSensorListener = AudioSensorListener(BaseApp.instance())
        }

        if (vm.contentType == IMElemType.Voice || vm.contentType == IMElemType.VoiceNew) {
            dealWithNormalVoice(vm as BaseVoiceMessage)
        }
    }

    /**
     * Only records the position and does not move the current playback. It takes effect the next
     * time that path is started. A null path records nothing.
     */
    fun seekTo(path: String? = null, progress: Long) {
        path?.let {
            mProgressMap[path] = progress
        }
    }

    /**
     * Returns 0 for a null path or one with no saved position.
     */
    fun getPositionByPath(path: String?): Long {
        if (path != null && mProgressMap.containsKey(path)) {
            Mloger.d("getPositionByPath = ${mProgressMap[path]} path = $path")
            return mProgressMap[path]!!
        }
        return 0
    }

    /**
     * Clears isLook and marks the message read through ChatMsgReadMarkManager. Only the
     * chat-message path calls it, on START.
     */
    fun updateVoiceAsRead(vm: BaseVoiceMessage) {
        vm.voice?.isLook = false
        Mloger.d("更新已读标记")
        ChatMsgReadMarkManager.instance.markMsgReadStatus(vm.message)
    }

    /**
     * A null voice is logged and a voice with an empty path shows a toast. In both cases nothing
     * is downloaded or played.
     */
    private fun dealWithNormalVoice(vm: BaseVoiceMessage) {
        val voice = vm.voice
        if (voice == null) {
            Mloger.e("vm.getVoice() == null")
            return
        }
        if (TextUtils.isEmpty(voice.path)) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_not_exsit))
            return
        }
        Mloger.d("-----------------------${vm.message}")
        // 读标记决定播放完成后是否接着播放下一条
        var isNext = vm.message?.msgReadStatusMark.toBoolean()
        // Falls back to 0 when the message is null, so the change events then carry id 0.
        var myId = vm.message?.dbId ?: 0
        FileDownloadUtils2.instance.downVoiceFile(
            voice.path,
            vm.chatId,
            object : DownLoadListener {
                override fun onStart() {
                    // Status goes to 1 when the download starts, 2 on playback START, 0 on STOP or
                    // COMPLETE, and 4 on any download, file or player failure.
                    vm.setAudioStatus(1)
                    eventChatItemChanged(myId)
                }

                override fun onSuccess(file: File) {
                    // An empty downloaded file counts as a failure: status 4, a refresh event, and
                    // no playback.
                    if (FileUtils.getFileLength(file) == 0L) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_error))
                        vm.setAudioStatus(4)
                        eventChatItemChanged(myId)
                        return
                    }
                    // Playback goes ahead only if isNotExist returns true. It returns false when
                    // the server copy of the message is gone or has become a System message, and
                    // then nothing is played and the status is reset to 0.
                    if (!isNotExist(vm.message)) {
                        vm.setAudioStatus(0)
                        eventChatItemChanged(myId)
                        return
                    }
                    // The source hands the player the local downloaded file. Its path is the
                    // remote voice path, which is also the key into mProgressMap.
                    var mediaHttpSouce = MediaHttpSouce(object : IMediaSource {
                        override fun prepare(): File {
                            return file
                        }

                        override fun getPath(): String {
                            return voice.path
                        }

                        override fun onAction(action: AudioAction) {
                            Mloger.d("onAction = $action")
                            when (action) {
                                AudioAction.START -> {
                                    updateVoiceAsRead(vm)
                                    vm.setAudioStatus(2)
                                    eventChatItemChanged(myId)
                                }

                                AudioAction.STOP -> {
                                    vm.setAudioStatus(0)
                                    // Zeroing the saved position makes the next play of this voice
                                    // start from the beginning. The item refresh is then posted on
                                    // the main dispatcher after 300 ms.
                                    mProgressMap[voice.path] = 0
                                    vm.onStopPlay()
                                    mLaunch(mMain) {
                                        mDelay(300)
                                        eventChatItemChanged(myId)
                                    }
                                }

                                AudioAction.COMPLETE -> {
                                    vm.setAudioStatus(0)
                                    vm.onCompletePlay()
                                    // The refresh waits 700 ms. The next-play event, if any, is
                                    // posted only after that refresh.
                                    seekTo(voice.path, 0)
                                    mLaunch(mMain) {
                                        // 衔接延时刷新
                                        mDelay(700)
                                        eventChatItemChanged(myId)
                                        if (isNext) {
                                            // The next message is identified by this message's
                                            // createTime. No event goes out when createTime is
                                            // null.
                                            vm.message?.createTime?.let {
                                                eventChatVoiceNextPlay(it)
                                            }
                                        }
                                    }
                                }

                                else -> {}
                            }

                        }

                        override fun onProgressUpdate(progress: Long) {
                            super.onProgressUpdate(progress)
                            // Only VoiceMessage216 has its view's progress updated. Other message
                            // types get no progress display here.
                            if (vm is VoiceMessage216) {
                                vm.audioView?.setProgress(progress)
                            }
                        }

                        override fun error(what: Int, extra: Int, e: String) {
                            super.error(what, extra, e)
                            ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_play_error))
                            // On a player error the downloaded file is deleted, the shared player
                            // is stopped and the item is marked with status 4.
                            FileUtils.deleteFile(file)
                            AppAudioPlayer.instance.stop()
                            vm.setAudioStatus(4)
                            eventChatItemChanged(myId)
                        }
                    })
                    // The sensor listener must be attached before prepare so that the source
                    // carries it when the player takes it.
                    mediaHttpSouce.audioSensorListener = mAudioSensorListener
                    AppAudioPlayer.instance.prepare(mediaHttpSouce)
                    // The seek comes after prepare and before start. For example, after
                    // seekTo(path, 5000) the next play of that path seeks to 5000 before starting.
                    if (mProgressMap.containsKey(voice.path)) {
                        AppAudioPlayer.instance.seekTo(mProgressMap[voice.path] ?: 0)
                    }
                    Mloger.d("start")
                    AppAudioPlayer.instance.start()
                }

                // A failed download sets status 4 and shows the play-error toast. Nothing reaches
                // the player.
                override fun onFail(path: String) {
                    vm.setAudioStatus(4)
                    eventChatItemChanged(myId)
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_play_error))
                }
            })
    }

    /**
     * Follows the same download-and-play flow for any IVoicePlay. It differs in passing 0 as the
     * chat id to the downloader, reporting isCallInMode false, skipping read marking and the
     * server lookup, posting no next-play event, and forwarding progress to the holder.
     */
    fun dealWithNormalVoice2(vm: IVoicePlay) {
        if (mAudioSensorListener == null) {
            mAudioSensorListener = AudioSensorListener(BaseApp.instance())
        }
        val voice = vm.getVoice()
        if (voice == null) {
            return
        }
        if (TextUtils.isEmpty(voice.path)) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_not_exsit))
            return
        }
        FileDownloadUtils2.instance.downVoiceFile(voice.path, 0,
            object : DownLoadListener {
                override fun onStart() {
                    vm.setAudioStatus(1)
                    eventChatItemChanged(vm.getId())
                }

                override fun onSuccess(file: File) {
                    if (FileUtils.getFileLength(file) == 0L) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_error))
                        vm.setAudioStatus(4)
                        eventChatItemChanged(vm.getId())
                        return
                    }
                    var mediaHttpSouce = MediaHttpSouce(object : IMediaSource {
                        override fun prepare(): File {
                            return file
                        }

                        override fun isCallInMode(): Boolean {
                            return false
                        }

                        override fun getPath(): String {
                            return voice.path
                        }

                        override fun onAction(action: AudioAction) {
                            Mloger.d("onAction = $action")
                            when (action) {
                                AudioAction.START -> {
                                    vm.setAudioStatus(2)
                                    eventChatItemChanged(vm.getId())
                                }

                                AudioAction.STOP -> {
                                    vm.setAudioStatus(0)
                                    mProgressMap[voice.path] = 0
                                    vm.onStopPlay()
                                    mLaunch(mMain) {
                                        mDelay(300)
                                        eventChatItemChanged(vm.getId())
                                    }
                                }

                                AudioAction.COMPLETE -> {
                                    vm.setAudioStatus(0)
                                    vm.onCompletePlay()
                                    seekTo(voice.path, 0)
                                    mLaunch(mMain) {
                                        // 衔接延时刷新
                                        mDelay(700)
                                        eventChatItemChanged(vm.getId())
                                    }
                                }

                                else -> {}
                            }

                        }

                        override fun onProgressUpdate(progress: Long) {
                            super.onProgressUpdate(progress)
                            vm.setProgress(progress)
                        }

                        override fun error(what: Int, extra: Int, e: String) {
                            super.error(what, extra, e)
                            ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_play_error))
                            FileUtils.deleteFile(file)
                            AppAudioPlayer.instance.stop()
                            vm.setAudioStatus(4)
                            eventChatItemChanged(vm.getId())
                        }
                    })
                    mediaHttpSouce.audioSensorListener = mAudioSensorListener
                    AppAudioPlayer.instance.prepare(mediaHttpSouce)
                    if (mProgressMap.containsKey(voice.path)) {
                        AppAudioPlayer.instance.seekTo(mProgressMap[voice.path] ?: 0)
                    }
                    Mloger.d("start")
                    AppAudioPlayer.instance.start()
                }

                override fun onFail(path: String) {
                    vm.setAudioStatus(4)
                    eventChatItemChanged(vm.getId())
                    ToastUtil.showShort(R.string.im_voice_play_error)
                }
            })
    }

    /**
     * Only messages with a non-null, nonzero serverId are looked up, so local-only messages and a
     * null message return true. When serverId is set, chatId and type must be non-null or the
     * non-null assertions throw.
     */
    private fun isNotExist(msg: IMBeanMessage?): Boolean {
        if (msg?.serverId != null && msg?.serverId != 0L) {
            var msgUpdate = IMManagerExt.instance.messageManager.getMsgByServer(
                msg?.chatId!!,
                msg?.type!!,
                msg?.serverId!!
            )
            if (msgUpdate == null) {
                return false
            }
            if (msgUpdate.contentType == IMElemType.System) {
                Mloger.e("sssss被撤回了----")
                return false
            }
        }
        return true
    }

    /**
     * Stops the shared player and unregisters the sensor listener. The listener object is kept and
     * is handed to sources prepared later.
     */
    fun stop() {
        AppAudioPlayer.instance.stop()
        mAudioSensorListener?.unregister()
    }

    /**
     * Only pauses the player. The sensor listener and the saved positions are left as they are.
     */
    fun pause() {
        AppAudioPlayer.instance.pause()
    }

    /**
     * Clears every saved position, so later plays start from 0. It also stops the player and drops
     * the listener, which is recreated on the next play.
     */
    fun release() {
        Mloger.e("--------------------------release")
        mProgressMap.clear()
        AppAudioPlayer.instance.stop()
        mAudioSensorListener?.unregister()
        mAudioSensorListener = null
    }

    /**
     * Public, so callers outside this class can also trigger a chat item refresh by database id.
     */
    fun eventChatItemChanged(dbId: Long) {
        EventBusUtils.post(EventChatItemChanged(dbId))
    }

    /**
     * A null createTime posts nothing.
     */
    private fun eventChatVoiceNextPlay(createTime: Long?) {
        createTime?.let {
            EventBusUtils.post(EventChatVoiceNextPlay(createTime))
        }
    }

    /**
     * Delegates directly to the shared player. No status or change event is posted.
     */
    fun resume() {
        Mloger.d("resume")
        AppAudioPlayer.instance.resume()
    }

    /**
     * Both this and addExoProgressListener delegate to the shared player and change no state here.
     */
    fun removeExoProgressListener() {
        AppAudioPlayer.instance.removeExoProgressListener()
    }

    fun addExoProgressListener() {
        AppAudioPlayer.instance.addExoProgressListener()
    }

    /**
     * Holder contract for dealWithNormalVoice2. getId supplies the id sent in change events, and
     * setAudioStatus receives the same status values as the chat-message path.
     */
    interface IVoicePlay {
        fun getVoice(): MsgVoice?
        fun onCompletePlay()
        fun onStopPlay()
        fun setProgress(progress: Long)
        fun getId(): Long
        fun setAudioStatus(status: Int)
    }
}
