/*
 * Routes voice-message audio between earpiece and speaker and blanks the screen, driven by the
 * proximity sensor. register fetches the system services and, when no wired headset is on,
 * subscribes this object to proximity events. onSensorChanged then picks the route through
 * switchOutputDevice and calls setScreenOff or setScreenOn, which hold or release a proximity wake
 * lock. unregister, called directly or deferred by unregisterDelay, undoes the audio mode, focus
 * and wake lock. State shared across these calls: isScreenOn, unregisterDelay, isSensorDamage and
 * wakeLock.
 */
package com.jallalia.module.im.utils.audioplay

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.PowerManager
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import java.lang.ref.WeakReference

class AudioSensorListener(context: Context) : SensorEventListener, AudioManager.OnAudioFocusChangeListener {
    private var sensorManager: SensorManager? = null

    //距离传感器
    private var sensor: Sensor? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var powerManager: PowerManager? = null
    private var audioManager: AudioManager? = null
    private var currentVolume = -1
    /**
     * Set false by setScreenOff and back to true only when setScreenOn releases a held wake lock;
     * unregisterDelay reads it to decide whether to tear down now.
     */
    private var isScreenOn = true
    /**
     * A teardown requested while the screen was blanked; setScreenOn carries it out.
     */
    private var unregisterDelay = false
    private var receiver: HeadsetReceiver = HeadsetReceiver()

    /**
     * Starts true and is cleared by the first nonzero reading; unregister does not reset it, so a
     * sensor that only ever reports 0 keeps screen blanking off and leaves routing to the
     * voice_type preference.
     */
    private var isSensorDamage = true

    private var mWeakContext = WeakReference(context)

    init {
        log("初始化----")
    }

    /**
     * The powerManager check makes repeated calls no-ops until unregister clears it; with a wired
     * headset on, services are fetched but no sensor is subscribed, so no routing happens.
     */
    fun register() {
        log("注册register   powerManager:$powerManager\n mWeakContext:$mWeakContext")
        if (powerManager != null) return
        if (mWeakContext != null) {
            mWeakContext.get()?.apply {
                powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val isHeadset = audioManager!!.isWiredHeadsetOn
                if (!isHeadset) {
                    sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
                    sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
                    log( "状态: " + sensorManager!!.registerListener(this@AudioSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL))
                }
            }
        }
    }

    /**
     * Sets audio mode 0, abandons focus and releases the wake lock, then nulls the services so
     * register can run again.
     */
    fun unregister() {
        sensorManager?.unregisterListener(this, sensor)
        audioManager?.let {
            it?.mode = 0
            muteAudioFocus(it, false)
        }
        wakeLock?.release()
        sensorManager = null
        sensor = null
        powerManager = null
        audioManager = null
        wakeLock = null
        unregisterDelay = false
    }

    /**
     * With the screen blanked, teardown waits until setScreenOn next runs on a far reading.
     */
    fun unregisterDelay() {
        log("unregisterDelay $isScreenOn , $unregisterDelay")
        if (isScreenOn) {
            unregister()
        } else {
            unregisterDelay = true
        }
    }

    private fun muteAudioFocus(audioManager: AudioManager, bMute: Boolean) {
        if (bMute)
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        else audioManager.abandonAudioFocus(this)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * values[0] is the proximity distance: 0 counts as near, anything above as far.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val range = event.values[0]
        if (isSensorDamage && range != 0f) {
            isSensorDamage = false
        }
        log(" sensor: $sensor \n range:$range")
        // A null sensor means unregister already ran or no proximity sensor was found, so the
        // listener tears down and falls back to the speaker.
        if (sensor == null) { //不支持转移到听筒
            unregister()

            switchOutputDevice(AppAudioPlayer.SPEAKER)
            if (!isSensorDamage) {
                setScreenOn()
            }
        } else {
            val voicyMode = SPUtils.get("im", "voice_type", false) as Boolean
            if (range > 0.0f) {
                log("传感亮屏")
                if (!isSensorDamage) {//传感器网没损坏,随手机移动亮灭屏
                    setScreenOn()
                }
                if (voicyMode) {
                    switchOutputDevice(AppAudioPlayer.MODE_IN_CALL)
                } else {
                    switchOutputDevice(AppAudioPlayer.SPEAKER)
                }
            } else {
                log("传感息屏 $isSensorDamage")
                if (!isSensorDamage) {
                    setScreenOff()
                }
                if (!isSensorDamage) {//传感器网没损坏,随手机移动亮灭屏
                    switchOutputDevice(AppAudioPlayer.MODE_IN_CALL) //听筒模式
                } else if (voicyMode) {
                    switchOutputDevice(AppAudioPlayer.MODE_IN_CALL)
                } else {
                    switchOutputDevice(AppAudioPlayer.SPEAKER)
                }
            }
        }
        if(isSensorDamage) {
            // fold joins the readings, e.g. values [0.0, 0.0, 0.0] give "0.0 ,0.0 ,0.0 ,".
            var str = "传感器是否损坏："+isSensorDamage+"；传感器的值是："+event.values.fold(initial = "", operation = { result, item-> "$result$item ," })
            str += "；当前播放模式" + SPUtils.get("im", "voice_type", false) +"  (true: 听筒，false: 扬声器)"
            log(str)
        }
    }
    override fun onAudioFocusChange(focusChange: Int) {
        audioManager?.let {
            // Only permanent loss stops playback; transient losses are ignored, and after
            // unregister audioManager is null so nothing happens.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                it.abandonAudioFocus(this)
                AppAudioPlayer.instance.stop()
            }
        }
    }

    private fun setScreenOn() {
        wakeLock?.apply {
            // Non-reference-counted, so this one release undoes every acquire made by repeated
            // setScreenOff calls.
            setReferenceCounted(false)
            release()
            wakeLock = null
            if (unregisterDelay) unregister()
            isScreenOn = true
        }
    }

    private fun setScreenOff() {
        // Created once and reused; acquire runs again on each near reading.
        if (wakeLock == null) wakeLock = powerManager?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "jxim:audio_wakelock")
        wakeLock?.acquire()
        isScreenOn = false

        if (!AppAudioPlayer.instance.isCallInMode) {
            AppAudioPlayer.instance.replay()
        }

    }

    /**
     * 切换听筒/扬声器输出
     */
    private fun switchOutputDevice(outDevice: Int) {
        audioManager?.let {
            if (outDevice == AppAudioPlayer.SPEAKER) { //扬声器播放
                // Returning here avoids resetting the mode and calling changePlayMode on every far
                // reading; the earpiece branch has no such guard and reapplies each time.
                if (it.isSpeakerphoneOn) return //已经是扬声器状态了
                it.isSpeakerphoneOn = true
                it.mode = 0
                AppAudioPlayer.instance.changePlayMode(false)
            } else if (outDevice == AppAudioPlayer.MODE_IN_CALL) {
                it.isSpeakerphoneOn = false
                it.mode = AudioManager.MODE_IN_COMMUNICATION
                AppAudioPlayer.instance.changePlayMode(true)
                // While currentVolume is -1, the call stream is set to the music stream's maximum
                // volume index.
                it.setStreamVolume(AudioManager.STREAM_VOICE_CALL, if (currentVolume == -1) it.getStreamMaxVolume(AudioManager.STREAM_MUSIC) else currentVolume, 0)
            }
        }
    }


    fun log(str: String) {
        Mloger.d("语音: 传感器相关:  $str")
    }

}
