/*
 * Connects voice requests from a web page to recording, playback, download and upload on the
 * device, and reports each result through an IWebCallBack. Recording goes through a RecorderUtil
 * created on first use in the web voice cache directory. A finished recording is renamed to its
 * MD5 and reported as a name plus a duration. Play, upload and download parse a JSON string into a
 * parameter bean with Gson, and they fail with the parameter-empty code if the string is blank or
 * cannot be parsed. Upload needs setAppKey to have been called first, because the key is checked
 * remotely and hashed into the upload path.
 */
package com.jallalia.module.open.utils

import android.Manifest
import android.app.Activity
import android.media.MediaPlayer
import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.utlis.web.IWebCallBack
import com.jallalia.module.im.utils.OnTimerCallback
import com.jallalia.module.im.utils.RecorderUtil
import com.jallalia.module.open.bean.WebPlayVoiceP
import com.jallalia.module.open.bean.WebUploadVoiceP
import com.jallalia.module.open.cons.OpenCons
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.FileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import org.json.JSONObject
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

class WebVoiceUtils constructor(val activity: Activity) {

    /**
     * Null until setAppKey is called. uploadVoice fails with the key-empty code while it is null
     * or empty, and nextUpload puts its MD5 at the start of the target path.
     */
    private var appKey: String? = null
    fun setAppKey(appKey: String) {
        this.appKey = appKey
    }

    //录音-------------------------------------
    var recorderUtil: RecorderUtil? = null
    /**
     * Created on the first play and reused after that. reset releases it and sets it back to null,
     * so the next play creates a new player.
     */
    private var player: MediaPlayer? = null

    /**
     * Asks for RECORD_AUDIO on the main scope and reports the not-permissions code if it is
     * refused. Success reaches back from here only when the 60-second cap is hit; a shorter
     * recording is reported by stopRecord.
     */
    fun startRecord(back: IWebCallBack?) {
        mMain.mLaunchJob {
            RxPermissions(activity)
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe {
                    if (it) {
                        if (recorderUtil == null) {
                            recorderUtil =
                                RecorderUtil(SDCacheHelper.getInstance().webOpenVoicePath)
                        }
                        recorderUtil?.startRecording(object : OnTimerCallback { override fun call(seconds: Long) {
                            // At the cap the duration is reported as a fixed 60 * 1000 ms, not as
                            // a measured time.
                            if (seconds >= 60L) {
                                recorderUtil?.stopRecording()
                                recordSussRes(recorderUtil?.getFilePath(), 60 * 1000L, back)
                            }
                        } })
                    } else {
                        back?.onFail(OpenCons.ERROR_CODE_TYPE_RECORD_NOT_PERMISSIONS)
                    }
                }
        }
    }

    fun stopRecord(back: IWebCallBack?) {
        if (recorderUtil == null) {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_RECORD_NOT_START)
            return
        }
        recorderUtil?.stopRecording()
        // The interval is scaled by 1000 to get milliseconds, and a null recorder counts as 0.
        val mSecond = (recorderUtil?.getTimeInterval() ?: 0L) * 1000
        // With whole units, an interval of 1 gives 1000 and is rejected with the same code as an
        // unstarted recorder; an interval of 2 gives 2000 and goes on.
        if (mSecond < 1200L) {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_RECORD_NOT_START)
            return
        }
        // Success is reported only if isRecorderStatus is still true after stopping; otherwise the
        // general record error is sent.
        if (recorderUtil != null && recorderUtil?.isRecorderStatus()!!) {
            recordSussRes(recorderUtil?.getFilePath(), mSecond, back)
        } else {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_RECORD)
        }
    }


    @Throws(FileNotFoundException::class)
    fun playVoice(data: String, back: IWebCallBack?) {
        val p: WebPlayVoiceP? = if (!TextUtils.isEmpty(data)) {
            try {
                Gson().fromJson(data, WebPlayVoiceP::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        if (p == null) {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY)
            return
        }
        if (TextUtils.isEmpty(p.localName) && TextUtils.isEmpty(p.voicePath)) {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY)
            return
        }
        // A remote voicePath wins over localName; the file is downloaded, then opened and played.
        if (!TextUtils.isEmpty(p.voicePath)) {
            FileDownloadUtils.getInstance().downVoiceByWeb(p.voicePath!!, {
                val voiceFileInputStream = FileInputStream(it)
                play(voiceFileInputStream, back)
            }, {
                back?.onFail(OpenCons.ERROR_CODE_TYPE_VOICE_DOWN)
            })
        } else if (!TextUtils.isEmpty(p.localName)) {
            // localName has its extension stripped to match the file on disk. For example,
            // "abc.amr" becomes cacheDir/abc, which is how recordSussRes names the file.
            val voiceFilePath =
                SDCacheHelper.getInstance().webOpenVoicePath + "/" + FileUtils.getFileNameNoExtension(
                    p.localName!!
                )
            if (FileUtils.isFileExists(voiceFilePath)) {
                val voiceFileInputStream = FileInputStream(voiceFilePath)
                play(voiceFileInputStream, back)
            } else {
                back?.onFail(OpenCons.ERROR_CODE_TYPE_VOICE_EMPTY)
            }
        }
    }

    fun uploadVoice(data: String, back: IWebCallBack?) {
        val p: WebUploadVoiceP? = if (!TextUtils.isEmpty(data)) {
            try {
                Gson().fromJson(data, WebUploadVoiceP::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        if (p != null && !TextUtils.isEmpty(p.localName)) {
            //验证
            val path =
                SDCacheHelper.getInstance().webOpenVoicePath + "/" + FileUtils.getFileNameNoExtension(
                    p.localName!!
                )
            if (!FileUtils.isFileExists(path)) {
                back?.onFail(OpenCons.ERROR_CODE_TYPE_VOICE_EMPTY)
                return
            }
            if (appKey.isNullOrEmpty()) {
                back?.onFail(
                    OpenCons.ERROR_CODE_TYPE_KEY_EMPTY,
                    OpenCons.ERROR_MSG_TYPE_KEY_EMPTY
                )
                return
            }
            // Only code 200 moves on to the upload; any other code and message are passed straight
            // to back.
            DevVerifiUtils.getInstance().checkAppKey(appKey!!, onRes = { code, msg ->
                if (code == 200) {
                    nextUpload(p.localName!!, back)
                } else {
                    back?.onFail(code, msg)
                }
            })

        } else {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY)
        }
    }

    private fun nextUpload(localName: String, back: IWebCallBack?) {
        val path =
            SDCacheHelper.getInstance().webOpenVoicePath + "/" + FileUtils.getFileNameNoExtension(
                localName
            )
        // The target path keeps the extension, while the source path drops it. For example,
        // "abc.amr" uploads cacheDir/abc to md5(appKey)/OSS_VOICE/abc.amr.
        val targetPath =
            EncryptUtils.encryptMD5ToString(this.appKey) + "/" + SDCacheHelper.OSS_VOICE + "/" +
                    localName
        FileUpLoadUtils.getInstance()
            .uploadVoiceFile(UpEnum.CHATVOICE, path, targetPath, object : FileUpLoadUtils.OnUpCallBack {
                override fun onSuss(vararg path: String) {
                    var obj = JSONObject()
                    // The first path returned by the uploader is handed to the page as voicePath.
                    obj.put("voicePath", path[0])
                    back?.onSuss(obj)
                }

                override fun onFail(errMsg: String) {
                    back?.onFail(OpenCons.ERROR_CODE_TYPE_VOICE_UPLOAD)
                }
            })
    }

    fun downVoice(data: String, back: IWebCallBack?) {
        val p: WebPlayVoiceP? = if (!TextUtils.isEmpty(data)) {
            try {
                Gson().fromJson(data, WebPlayVoiceP::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        if (p != null && !TextUtils.isEmpty(p.voicePath)) {
            FileDownloadUtils.getInstance().downVoiceByWeb(p.voicePath!!, {
                // ".amr" is appended to the downloaded file's name, so that playVoice and
                // uploadVoice, which strip the extension, can find it again.
                val name = FileUtils.getFileName(it) + ".amr"
                val obj = JSONObject()
                obj.put("localName", name)
                back?.onSuss(obj)
            }, {
                back?.onFail(OpenCons.ERROR_CODE_TYPE_VOICE_DOWN)
            })
        } else {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY)
        }
    }

    /**
     * Plays the stream on the shared player and closes the stream in every case.
     */
    private fun play(inputStream: FileInputStream, back: IWebCallBack?) {
        try {
            if (player == null) {
                player = MediaPlayer()
            }
            // The listener is set again on each call, so completion is reported to the most recent
            // caller's back.
            player?.setOnCompletionListener {
                back?.onSuss()
            }
            // reset comes before setDataSource so the reused player can take a new source after an
            // earlier play.
            player?.reset()
            player?.setDataSource(inputStream.fd)
            player?.prepare()
            player?.start()
        } catch (e: IOException) {
            // An IOException from setDataSource or prepare is reported as the voice error code.
            back?.onFail(OpenCons.ERROR_CODE_TYPE_VOICE_E)
        } finally {
            // The descriptor can be closed once setDataSource has returned, because prepare and
            // start have already run.
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun stopVoice(back: IWebCallBack?) {
        stop(back)
    }

    /**
     * back is called only if something was playing; otherwise the caller gets no reply.
     */
    private fun stop(back: IWebCallBack?) {
        if (player != null && player!!.isPlaying) {
            player!!.stop()
            back?.onSuss()
        }
    }

    /**
     * voiceName is joined to the cache directory. The file is renamed to the MD5 of its content
     * with no extension, and is reported as md5 + ".amr" along with the given duration in
     * milliseconds.
     */
    fun recordSussRes(voiceName: String?, duration: Long, back: IWebCallBack?) {
        val voiceFileUri: String? =
            SDCacheHelper.getInstance().webOpenVoicePath + "/" + voiceName
        val md5Name: String = FileUtils.getFileMD5ToString(voiceFileUri)
        FileUtils.rename(voiceFileUri, md5Name)
        var obj = JSONObject()
        obj.put("voiceName", md5Name + ".amr")
        obj.put("duration", duration)
        back?.onSuss(obj)
    }

    /**
     * Stops playback without a callback, releases the player and stops any recording. recorderUtil
     * itself is kept, so a later stopRecord still finds it.
     */
    fun reset() {
        stop(null)
        player?.release()
        player = null
        recorderUtil?.stopRecording()
    }
}
