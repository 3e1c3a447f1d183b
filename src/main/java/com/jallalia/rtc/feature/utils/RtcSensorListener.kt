/*
 * Watches the proximity sensor for an activity, reports near (true) or far (false) to a callback
 * and takes or drops a wake lock as readings change. init sets window flags and creates the wake
 * lock, and startSensorListener registers the listener. onResume and onPause register and
 * unregister again, and onPause also releases a held lock. onDestroy releases the lock, clears a
 * window flag and drops the activity, manager and callback references.
 */
package com.jallalia.rtc.feature.utils

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager

/**
 * @des 距离传感器
 */
class RtcSensorListener(private var mContext: Activity?) : SensorEventListener{
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var localPowerManager : PowerManager? = null
    private var localWakeLock : PowerManager.WakeLock? = null
    private var mListener: ((Boolean) -> Unit)? = null
    /**
     * Starts true and turns false on the first nonzero reading; until then onSensorChanged reports
     * nothing and leaves the lock alone.
     */
    private var isSensorDamage : Boolean = true //距离传感器坏了
    fun init() {
        mContext?.window?.addFlags(6815872)
        localPowerManager = mContext?.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock is only created here, so without init the acquire and release calls in
        // onSensorChanged never run.
        localWakeLock = localPowerManager?.newWakeLock(32, "RtcCall")
    }

    fun startSensorListener() {
        // Registers only once: stopSensorListener leaves sensorManager set, so after it this
        // returns early and only onResume registers again.
        if (sensorManager != null) {
            return
        }
        sensorManager = mContext?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }
    fun stopSensorListener() {
        sensorManager?.unregisterListener(this)
    }

    fun onResume() {
        sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun onPause() {
        LogUtils.e("停止监听")
        sensorManager?.unregisterListener(this)
        val localWakeLock = this.localWakeLock
        if ((localWakeLock != null) && (localWakeLock.isHeld)) {
            localWakeLock.release()
        }
    }

    fun onDestroy(){
        val localWakeLock = this.localWakeLock
        if ((localWakeLock != null) && (localWakeLock.isHeld)) {
            localWakeLock.release()
        }
        this.localWakeLock = null
        mContext?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mContext = null
        sensorManager = null
        mListener = null
    }

    /**
     * 接收感应器数据
     */
    override fun onSensorChanged(event: SensorEvent) {
        val f = event.values[0]
        // For example, readings 0, 0, 5 give no callbacks for the two zeros; from the 5 on, every
        // reading is reported, including later zeros.
        if (isSensorDamage && f != 0f){
            isSensorDamage = false
        }
        LogUtils.d("onSensorChanged valuse = ${event.values} isSensorDamage = $isSensorDamage")
        sensor?.let {
            if (f > 0.0) {
                // 当手机远离自己时
                if (!isSensorDamage){
                    mListener?.invoke(false)
                    // The ?: true counts an unknown held state as held, so acquire is skipped.
                    if (localWakeLock != null && !(localWakeLock?.isHeld?:true)){
                        localWakeLock?.acquire()
                    }
                }
            } else {
                // 当手机靠近自己时
                if (!isSensorDamage) {
                    mListener?.invoke(true)
                    if (localWakeLock != null && !(localWakeLock?.isHeld?:true)){
                        localWakeLock?.setReferenceCounted(false)
                        localWakeLock?.release()
                    }
                }
            }

        }
    }
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
    /**
     * Passing null removes the callback; readings still drive the wake lock.
     */
    fun setOnSensorChangeListener(listener: ((Boolean) -> Unit)?){
        mListener = listener
    }
}
