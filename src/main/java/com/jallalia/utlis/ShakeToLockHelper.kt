/*
 * Detects shaking from accelerometer readings and reports each detected shake to a registered
 * OnShakeListener on the main thread. start() waits 200 ms on the main looper, then registers the
 * sensor listener on a single background thread. stop() unregisters it and release() also shuts
 * that thread down. Registration and unregistration share one lock and the registrationActive
 * flag, so a registration still queued when stop() runs finds the flag cleared and does nothing.
 */
package com.jallalia.utlis

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ShakeToLockHelper(private val context: Context) : SensorEventListener {
    private val TAG = "ShakeToLockHelper"
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    /**
     * Starts at 0, so the first reading gives a huge interval and a near-zero speed even though
     * lastX, lastY and lastZ are also 0.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Compared against the computed speed in onSensorChanged; 5000 means at least 0.5 units of
     * change per millisecond.
     */
    private val SPEED_SHRESHOLD = 5000
    /**
     * Readings closer together than this many milliseconds are ignored.
     */
    private val UPTATE_INTERVAL_TIME = 50
    private var onShakeListener: OnShakeListener? = null
    private val mMainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var registrationActive = false
    private val mExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    fun start() {
        registrationActive = true
        // The 200 ms delay goes through the main looper, so start() returns at once.
        mMainHandler.postDelayed({ startRegistration() }, 200)
    }

    private fun startRegistration() {
        if (!registrationActive) return
        try {
            mExecutor.submit { registerSensor() }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            e.printStackTrace()
            // A failed submit is logged and rescheduled through start(), which posts another
            // delayed attempt.
            start()
        }
    }

    private fun registerSensor() {
        // Holds the same lock as stop(), so the flag check and the registration happen as one step
        // against a concurrent stop().
        synchronized(this) {
            if (!registrationActive) return
            initSensorManager()
            sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            sensorManager?.registerListener(
                this,
                sensor,
                SensorManager.SENSOR_DELAY_GAME
            )
        }
    }

    fun stop() {
        // The listener is cleared first, so shakes already posted to the main thread become
        // no-ops. A caller must set the listener again before the next start().
        onShakeListener = null
        synchronized(this) {
            registrationActive = false
            initSensorManager()
            sensorManager?.unregisterListener(this)
        }
    }

    fun release() {
        stop()
        // shutdownNow cancels any registration still queued on the executor.
        mExecutor.shutdownNow()
    }

    fun setOnShakeListener(listener: OnShakeListener) {
        this.onShakeListener = listener
    }

    override fun onSensorChanged(event: SensorEvent) {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - lastUpdateTime
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return
        }
        lastUpdateTime = currentTime
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ
        lastX = x
        lastY = y
        lastZ = z
        // Length of the change vector divided by elapsed milliseconds, scaled by 10000. Example: a
        // change of length 25 over 50 ms gives 25 / 50 * 10000 = 5000, which reaches the
        // threshold.
        val speed = Math.sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble()) / timeInterval * 10000
        if (speed >= SPEED_SHRESHOLD) {
            Log.d(TAG, "shakeshake")
            // Posted to the main handler so onShake always runs on the main thread, whatever
            // thread delivers sensor events.
            mMainHandler.post { notifyShake() }
        }
    }

    private fun notifyShake() {
        if (onShakeListener != null) {
            onShakeListener!!.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    private fun initSensorManager() {
        if (sensorManager == null) {
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }
    }

    interface OnShakeListener {
        fun onShake()
    }
}
