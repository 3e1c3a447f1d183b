/*
 * Keeps a screen's orientation and immersive full-screen state in line with an EventScreenConfig
 * received over EventBus, the device's tilt and the soft keyboard. Construction registers a
 * gravity-sensor listener, a KeyboardChangeListener and the EventBus subscription, and destroy()
 * must be called to undo all three. The sensor listener only records which landscape side the
 * device faces. setScreen() is the single place that applies the config: it sets the requested
 * orientation and system UI flags and notifies the full-screen listener. Config events, the
 * keyboard hiding and the delayed resetScreen() all end in setScreen().
 */
package com.jallalia.module.open.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.bean.EventScreenConfig
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.KeyboardChangeListener
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.open.R
import com.jallalia.utlis.AppUtils
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.atan2
import kotlin.math.roundToInt

class ScreenChangeUtils constructor(val activty: Activity) {

    private var mListener: ((isFullScreen: Boolean) -> Unit)? = null
    private var sm: SensorManager? = null
    private var sensor: Sensor? = null
    /**
     * Last config received by onMessageEvent; while it is null, setScreen() does nothing and
     * isFullScreen() returns null.
     */
    var screenConfig: EventScreenConfig? = null


    /**
     * Landscape side last chosen from the sensor, used only when the config's screenOrientation is
     * 0; because it starts at reverse landscape, a first tilt into the 46..134 band does not call
     * setScreen().
     */
    private var SCREEN_ORIENTATION =
        SCREEN_ORIENTATION_REVERSE_LANDSCAPE//定义首次进入时的手机重力检测横屏模式

    fun destroy() {
        EventBusUtils.unregister(this)
        keyboardChangeListener?.destroy()
        sm?.unregisterListener(mSensorEventListener)
    }

    /**
     * Declared before the init block so it is already assigned when init registers it; Kotlin runs
     * property initializers and init blocks in source order.
     */
    private val mSensorEventListener: SensorEventListener = object : SensorEventListener {
        //当触感发生变化时调用
        override fun onSensorChanged(event: SensorEvent) {
            val values: FloatArray = event.values
            val ax = -values[0]
            val ay = -values[1]
            val az = -values[2]
            var orientation = -1
            val magnitude = ax * ax + ay * ay
            // magnitude is the squared component in the screen plane; unless four times it reaches
            // az squared, the device is near flat and orientation stays -1, which matches none of
            // the bands below.
            if (magnitude * 4 >= az * az) {
                // 屏幕旋转时
                val oneEightyOverPi = 57.29577957855f
                val angle: Float = atan2(-ay, ax) * oneEightyOverPi
                // For example values[0] = -9.8 gives ax = 9.8, atan2(0, 9.8) = 0° and orientation
                // 90; values[0] = 9.8 gives 180° and -90, normalised to 270; an upright device
                // with values[1] = 9.8 gives 0.
                orientation = 90 - angle.roundToInt()
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360
                }
                while (orientation < 0) {
                    orientation += 360
                }
            }
            // Readings are dropped while AppUtils.getRotationStatus(activty) converts to false, or
            // whenever the needCloseNotificationDetail callback returns true.
            if (!AppUtils.getRotationStatus(activty).toBoolean()) {
                return
            }
            if (mNeedListener?.invoke() == true){
                return
            }
            //手机平放在桌面上时，检测不到有效的角度
            //手机方向向左
            if (orientation in 46..134) {
                if (SCREEN_ORIENTATION != SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    SCREEN_ORIENTATION = SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    setScreen()
                    Mloger.e(
                        "onSensorChanged----------" + orientation + "--"
                                + "SCREEN_ORIENTATION_REVERSE_LANDSCAPE"
                    )
                } else {
                    //未改变方向，原地
                }
            } else if (orientation in 136..224) {
            } else if (orientation in 226..314) {
                //手机方向向右
                if (SCREEN_ORIENTATION != SCREEN_ORIENTATION_LANDSCAPE) {
                    SCREEN_ORIENTATION = SCREEN_ORIENTATION_LANDSCAPE
                    setScreen()
                    Mloger.e(
                        "onSensorChanged----------" + orientation + "--"
                                + "SCREEN_ORIENTATION_LANDSCAPE"
                    )
                } else {
                    //未改变方向，原地
                }
            }
        }

        //当触感的精准度发生变化时调用
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /**
     * Declared before init with a null initializer; placed after init, that initializer would run
     * later and wipe the listener created there.
     */
    private var keyboardChangeListener: KeyboardChangeListener? = null

    init {
        // Reapplies orientation and system UI flags each time the keyboard hides.
        keyboardChangeListener = KeyboardChangeListener(activty) { isShow, keyboardHeight ->
            Mloger.e("isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]")
            if (!isShow) {
                setScreen()
            }
        }
        val map = HashMap<String, Int>()
        map["closeBtn"] = 0x00000001
        map["refreshBtn"] = 0x00000000
        sm = activty.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without a gravity sensor this is null and nothing registers, so orientation mode 0 keeps
        // the initial reverse landscape.
        sensor = sm?.getDefaultSensor(Sensor.TYPE_GRAVITY)
        sensor?.let { sm?.registerListener(mSensorEventListener, it, SensorManager.SENSOR_DELAY_UI) }
        EventBusUtils.register(this)
    }

    /**
     * Delivered on the main thread; stores the config and applies it at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventScreenConfig) {
        screenConfig = event
        setScreen()
    }

    /**
     * Returns true when the caller must not close the activity itself: in full screen without
     * isIgnoreCloseDialog a dialog is shown, finishing only on confirm, and resetScreen()
     * reapplies the flags 2000 ms later. Every other case returns false.
     */
    fun onCloseActivity(): Boolean {
        if (screenConfig?.isFullScreen == true) {
            if (screenConfig?.isIgnoreCloseDialog != true) {
                ConfirmCancelDialog()
                    .setTitle(StringUtils.getString(R.string.dev_plat_confirm_to_log_out_hint))
                    .setConfirm(StringUtils.getString(R.string.quit))
                    .setCancel(StringUtils.getString(R.string.txt_cancel))
                    .setConfirmListener {
                        activty.finish()
                    }
                    .show(activty)
                resetScreen()
                return true
            }
        }
        return false

    }

    /**
     * 是否能有前进后进，且只能在全屏模式下生效
     */
    fun isCanGoBack(): Boolean {
        return screenConfig?.isFullScreen == true && screenConfig?.isCanGoBack == true
    }

    fun isFullScreen() = screenConfig?.isFullScreen

    fun resetScreen() {
        // Also runs when isFullScreen or the whole config is null; setScreen() then returns at
        // once if there is no config.
        if (screenConfig?.isFullScreen != false) {
            mLaunchJob(mMain) {
                mDelay(2000)
                setScreen()
            }
        }
    }

    /**
     * screenOrientation 0 follows the sensor-tracked side, 1 forces portrait, any other value
     * leaves the orientation alone. Only isFullScreen true writes flags, so false never clears
     * flags set earlier.
     */
    private fun setScreen() {
        val config = screenConfig ?: return
        if (config.screenOrientation != null) {
            when (screenConfig?.screenOrientation) {
                //自动旋转
                0 -> {
                    activty.requestedOrientation = SCREEN_ORIENTATION
                }
                //竖屏
                1 -> {
                    activty.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
        if (screenConfig?.isFullScreen != null) {
            mListener?.invoke(screenConfig?.isFullScreen!!)
            if (screenConfig?.isFullScreen == true) {
                activty.window.decorView.systemUiVisibility =
                    if (screenConfig?.isShowNavigation == true) {
                        // With isShowNavigation the two hide-navigation flags are left out, so the
                        // navigation bar stays visible.
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    } else {
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    }
            }
        }
    }

    fun setOnFullScreenChangeListener(listener: (isFullScreen: Boolean) -> Unit) {
        mListener = listener
    }

    /**
     * The JvmName renames this setter, whose JVM signature would otherwise clash with
     * setOnFullScreenChangeListener; reads and writes go straight to mListener.
     */
    @set:JvmName("assignOnFullScreenChangeListener")
    var onFullScreenChangeListener by ::mListener

    private var mNeedListener: (() -> Boolean)? = null

    fun setNeedCloseNotificationDetail(listener:() -> Boolean){
        mNeedListener = listener
    }

    /**
     * Same setter rename, here against setNeedCloseNotificationDetail; the property reads and
     * writes mNeedListener.
     */
    @set:JvmName("assignNeedCloseNotificationDetail")
    var needCloseNotificationDetail by ::mNeedListener

}
