/*
 * Tracks output devices and ear proximity for a call between start and stop. start stores the
 * listener, registers a device callback on the main looper and the proximity sensor when one
 * exists, then computes the state once; each device add or remove recomputes it.
 * updateAudioDeviceState maps platform device types to AudioDevice, picks one and reports only
 * when the choice or the set changes. stop unregisters both and clears the state so a later start
 * reports afresh.
 */
package com.jallalia.rtc.feature.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

/**
 * 通话音频设备管理: watches the audio outputs (Bluetooth, wired headset, earpiece, speaker) and the
 * proximity sensor during a call and reports them to its AudioManagerEvents. A headset or
 * Bluetooth device is preferred, then the earpiece, then the speaker.
 */
class RTCAudioManager private constructor(context: Context) {

    /**
     * NONE is selected when no output of a listed type is present.
     */
    enum class AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    interface AudioManagerEvents {
        /** Fired once the selected device or the list of available devices changes. */
        fun onAudioDeviceChanged(selectedAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>)

        fun onProximityChanged(nearEar: Boolean)
    }

    private val appContext = context.applicationContext
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var events: AudioManagerEvents? = null
    /**
     * Null until the first update, so the first computed state always differs and is reported.
     */
    private var selectedDevice: AudioDevice? = null
    private var availableDevices: Set<AudioDevice> = emptySet()

    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) = updateAudioDeviceState()
        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) = updateAudioDeviceState()
    }

    private val proximityListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val max = event.sensor.maximumRange
            // Near means the reading is below the sensor's maximum range, e.g. with maximumRange 5
            // a reading of 0 is near and 5 is far.
            events?.onProximityChanged(event.values[0] < max)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    fun start(audioManagerEvents: AudioManagerEvents) {
        events = audioManagerEvents
        // Device added and removed callbacks are delivered on the main looper.
        audioManager.registerAudioDeviceCallback(deviceCallback, Handler(Looper.getMainLooper()))
        sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)?.let {
            sensorManager.registerListener(proximityListener, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        // Reports the current devices at once instead of waiting for the first change.
        updateAudioDeviceState()
    }

    fun stop() {
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
        sensorManager?.unregisterListener(proximityListener)
        // With events null, any late callback still updates the fields but reports nothing.
        events = null
        // Cleared so a later start reports the state even when the devices did not change.
        selectedDevice = null
        availableDevices = emptySet()
    }

    private fun updateAudioDeviceState() {
        val devices = mutableSetOf<AudioDevice>()
        for (info in audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            when (info.type) {
                // SCO and A2DP both become BLUETOOTH and the set keeps one entry; device types not
                // listed here are ignored.
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> devices.add(AudioDevice.BLUETOOTH)
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_USB_HEADSET -> devices.add(AudioDevice.WIRED_HEADSET)
                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> devices.add(AudioDevice.EARPIECE)
                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> devices.add(AudioDevice.SPEAKER_PHONE)
            }
        }
        val selected = when {
            AudioDevice.BLUETOOTH in devices -> AudioDevice.BLUETOOTH
            AudioDevice.WIRED_HEADSET in devices -> AudioDevice.WIRED_HEADSET
            AudioDevice.EARPIECE in devices -> AudioDevice.EARPIECE
            AudioDevice.SPEAKER_PHONE in devices -> AudioDevice.SPEAKER_PHONE
            else -> AudioDevice.NONE
        }
        // Callbacks that leave the result unchanged, e.g. a second Bluetooth profile of a device
        // already counted, are not reported.
        if (selected != selectedDevice || devices != availableDevices) {
            selectedDevice = selected
            availableDevices = devices
            events?.onAudioDeviceChanged(selected, devices)
        }
    }

    companion object {
        /**
         * Each call builds a new, independent instance, which the caller must keep in order to
         * call stop.
         */
        fun create(context: Context): RTCAudioManager = RTCAudioManager(context)
    }
}
