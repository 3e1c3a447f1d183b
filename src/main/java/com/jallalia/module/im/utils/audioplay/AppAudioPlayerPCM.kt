/*
 * Plays raw 16-bit mono PCM at 16000 Hz from the file whose path the prepared IMediaSource
 * returns, and streams it into an AudioTrack on a background thread. prepare() stores the source,
 * and start() then builds the track if none exists, opens the file, starts playback and reports
 * START. A worker thread then copies buffer-sized chunks until a short read marks the end. The
 * mediaPlayer field works as an ownership token: the worker releases the track and reports
 * COMPLETE only while the field still holds its own track, so stop(), which clears the field under
 * the same lock, ends the loop and suppresses completion.
 */
package com.jallalia.module.im.utils.audioplay

import android.content.res.AssetFileDescriptor
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaPlayer
import android.text.TextUtils
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.FileInputStream
import java.io.IOException
import kotlin.concurrent.thread

@Deprecated("不用")
class AppAudioPlayerPCM : IPlayer {

    private var mFileEndVoice: AssetFileDescriptor? = null
    @Volatile
    var mediaPlayer: AudioTrack? = null
    var mediaSouce: IMediaSource? = null

    override fun prepare(source: IMediaSource) {
        mediaSouce = source
    }

    override fun start() {

        try {
            // Every chunk is exactly the platform minimum buffer size for this format, so the same
            // value sizes the track and the read buffer.
            val frequency = 16000
            val channelConfig = AudioFormat.CHANNEL_OUT_MONO
            val audioEncoding = AudioFormat.ENCODING_PCM_16BIT
            val minBufferSize: Int = AudioTrack.getMinBufferSize(frequency, channelConfig, audioEncoding)

            // An existing track is reused, so a second start() while one is playing shares that
            // track.
            if (mediaPlayer == null) {
                mediaPlayer = AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    frequency, channelConfig, audioEncoding,
                    minBufferSize, AudioTrack.MODE_STREAM
                )
            }


            //从此文件读取pcm数据
            val dis = DataInputStream(BufferedInputStream(FileInputStream(mediaSouce?.prepare())))

            // Because the buffer length equals minBufferSize, a full chunk is the only case where
            // i reaches minBufferSize below.
            val bs = ByteArray(minBufferSize)

            mediaPlayer?.play()
            mediaSouce?.onAction(AudioAction.START)
            // The worker keeps this local reference so it can tell whether stop() or a later
            // start() has replaced the track.
            val track = mediaPlayer
            thread {
                while (mediaPlayer === track) {
                    var i = 0
                    try {
                        // The buffer is filled one byte at a time until it is full or available()
                        // reports nothing left.
                        while (dis.available() > 0 && i < bs.size) {
                            bs[i] = dis.readByte()
                            i++
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    //往AudioTrack中写数据
                    track?.write(bs, 0, i)

                    // A partial chunk counts as the end of data: with 2.5 buffers of PCM, the
                    // third pass writes half a buffer and exits.
                    if (i != minBufferSize) {
                        //读取数据结束
                        break
                    }
                }

                try {
                    dis.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // This is the same lock stop() takes, because inside the lambda this still refers
                // to the player.
                synchronized(this) {
                    if (mediaPlayer === track) {
                        track?.stop()
                        track?.release()
                        mediaPlayer = null
                        // COMPLETE is delivered on the main thread, not on the worker.
                        mLaunch(mMain) {
                            mediaSouce?.onAction(AudioAction.COMPLETE)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any setup failure, such as the file failing to open, is reported with zero codes.
            mediaSouce?.error(0, 0, "prepareAsync error")
        }
    }

    override fun stop() {
        synchronized(this) {
            // Clearing mediaPlayer is what makes the worker loop exit and skip its own release and
            // COMPLETE.
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
                // STOP is sent before the source is dropped, so the current listener still
                // receives it.
                mediaSouce?.onAction(AudioAction.STOP)
                mediaSouce = null
            }
        }
    }

    override fun pause() {
        // Pausing leaves mediaPlayer set, so the worker's loop condition stays true.
        mediaPlayer?.pause()
        mediaSouce?.onAction(AudioAction.PAUSE)
    }

    override fun replay() {
    }

    override fun isNowPlaying(path: String?): Boolean {
        return false
    }

    override fun changePlayMode(mode: Boolean) {
    }


    /**
     * The asset descriptor is loaded once and cached for later calls.
     */
    private fun getPlayEndV(): AssetFileDescriptor {
        if (mFileEndVoice == null) {
            mFileEndVoice = FileUtils.getFromAssets("play_completed.mp3")
        }
        return mFileEndVoice!!
    }

    /**
     * Resets the given MediaPlayer and plays the end sound, then reports COMPLETE and stops; if
     * that setup throws, it reports COMPLETE and stops at once.
     */
    private fun onCompletion(player: MediaPlayer) {
        try {
            player.reset()
            val file: AssetFileDescriptor? = getPlayEndV()
            if (file != null) {
                player.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                player.setOnPreparedListener { mp -> mp.start() }
                player.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                    mediaSouce?.onAction(AudioAction.COMPLETE)
                    stop()
                })
                player.prepareAsync()
            } else {
                mediaSouce?.onAction(AudioAction.COMPLETE)
                stop()
            }
        } catch (e: Exception) {
            mediaSouce?.onAction(AudioAction.COMPLETE)
            stop()
        }

    }



    /**
     * Returns true only when a source is held, a path is given, and the two paths are equal.
     */
    fun isPlayingByPath(mPlayPath: String?): Boolean {
        return if(mediaSouce != null && mPlayPath !=null) {
            TextUtils.equals(mediaSouce?.path, mPlayPath)
        } else false
    }

    var isCallInMode = false

    /**
     * 删除语音文件
     *
     * @param url 语音url
     */
    fun delVoiceFile(url: String?) {
        // Only the file name taken from the url is used, and it is resolved inside the voice cache
        // directory.
        val newUrl = FileUtils.getFileName(url)
        if (TextUtils.isEmpty(newUrl)) {
            return
        }
        LogUtil.e(newUrl!!)
        FileUtils.deleteFile(
            SDCacheHelper.instance.getVoicePath() + "/" + newUrl
        )
    }


    companion object {
        @JvmStatic fun getInstance() = instance
        val SPEAKER = 0
        val MODE_IN_CALL = 1
        val HEADSET = 2
        val BLUETOOTH_HEADSET = 3

        /**
         * A lazily created singleton, exposed to Java as instance().
         */
        @get:JvmName("instance")
        val instance: AppAudioPlayerPCM by lazy {
            AppAudioPlayerPCM()
        }
    }
}
