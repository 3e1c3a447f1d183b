/*
 * Gets one device location fix for an Activity and reports it, or an error code, through a single
 * callback. startLocation asks for coarse and fine location permission, then reqLocation picks GPS
 * or network, requests a single update and starts a ten-second timeout job. A received fix, the
 * timeout or a missing provider each report to the callback. endLocation removes the listener and
 * cancels the timeout, and both the fix path and the timeout path call it. A fix is converted from
 * WGS-84 to GCJ-02 before delivery, keeping the raw coordinates if conversion throws.
 */
package com.jallalia.module.open.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.open.bean.BeanLocation
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Job

class LocationUtils2(private val mContext: Activity) {
    private var mLocationListener: ((location: BeanLocation) -> Unit)? = null
    private var location: Location? = null
    private var locationManager: LocationManager? = null
    /**
     * Set only by the timeout job; while true, reqLocation returns at once until startLocation
     * clears it.
     */
    private var isOutTime = false//是否超时
    private var locationProvider = ""
    /**
     * The pending timeout coroutine; non-null means a timer is already running.
     */
    private var mJob: Job? = null

    fun setLocationListener(onSuss: (location: BeanLocation) -> Unit) {
        this.mLocationListener = onSuss
    }

    @Synchronized
    fun startLocation() {
        // Cleared before anything else so a timeout from an earlier run does not block this one.
        isOutTime = false
        // Drops any listener registration and timer left from an earlier call.
        endLocation()
        locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        mLaunchJob(context = mMain) {
            val rxPermissions = RxPermissions(mContext)
            val observable =
                rxPermissions.request(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            // RxPermissions emits true only when every requested permission is granted; a denial
            // reports -200 without using the location manager.
            observable.subscribe {
                if (it)
                    reqLocation()
                else
                    mLocationListener?.invoke(BeanLocation(-200))
            }
        }
    }

    private fun reqLocation(isOnlyNetWork: Boolean = false) {
        //超时 不再执行获取定位信息 可能权限未开启
        if (isOutTime) {
            log("已超时,不继续")
            return
        }
        // Remembered so a GPS attempt with no cached fix can also try the network provider.
        var isOpenedNetWork = false

        //获取locationProvider属性
        locationProvider = if (!isOnlyNetWork) {
            val providers: List<String>? = locationManager?.getProviders(true)
            if (providers != null) {
                log("可用定位类型  $providers")
                isOpenedNetWork = providers.contains(LocationManager.NETWORK_PROVIDER)
                // GPS wins when both are enabled; for example, enabled providers [passive,
                // network] give network.
                when {
                    providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                    providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                    else -> {
                        log("无正常可用定位 结束")
                        endLocation()
                        "unknown"
                    }
                }
            } else {
                "fail"
            }
        } else {
            LocationManager.NETWORK_PROVIDER
        }

        log("===locationProvider:$locationProvider")
        // Any other value, such as "unknown" or "fail", reports -201 and starts no timer.
        if (locationProvider != LocationManager.GPS_PROVIDER && locationProvider != LocationManager.NETWORK_PROVIDER) {
            //定位类型不正确 gps或network
            mLocationListener?.invoke(
                BeanLocation(
                    -201,
                    "未检测到可用GPS或NETWORK定位"
                )
            )
        } else {
            // Callbacks run on the current thread's looper.
            locationManager?.requestSingleUpdate(locationProvider, locationListener, Looper.myLooper())
            //1.是否获取到缓存
            val location: Location? = locationManager?.getLastKnownLocation(locationProvider)
            //2.开启定时器 超时未获取到定位信息 回调异常
            downTimer()

            // The cached fix is only checked for null, never delivered. The recursive call also
            // requests a network update on the same listener, so whichever provider answers first
            // is reported. downTimer's guard keeps this second pass from starting another timer.
            if (location == null && locationProvider == LocationManager.GPS_PROVIDER && isOpenedNetWork) {
                reqLocation(true)
            }
        }
    }

    @Synchronized
    private fun downTimer() {
        // Keeps one timeout per run, even when reqLocation runs twice.
        if (mJob != null) {
            return
        }
        mJob = mLaunchJob(context = mMain) {
            // 10 × 1000 ms, which is ten seconds.
            mDelay(1000 * 10)
            isOutTime = true
            mLocationListener?.invoke(
                BeanLocation(-202, "请求超时,获取定位失败,无法获取到当前定位信息,请检查定位权限是否全部开启")
            )
            log("异常 结束了")
            // Removes the listener so a late fix does not also report success after the timeout
            // error.
            endLocation()
        }
    }

    // 位置监听
    private val locationListener = object : LocationListener {
        /**
         * 位置信息变化时触发
         */
        override fun onLocationChanged(loc: Location) {
            log("==onLocationChanged==")
            location = loc
            // Cancels the timeout and unregisters both provider requests before reporting, so a
            // fix is delivered once.
            endLocation()
            showLocation()
        }

        /**
         * GPS状态变化时触发
         */
        override fun onStatusChanged(provider: String, status: Int, arg2: Bundle) {
        }

        /**
         * GPS开启时触发
         */
        override fun onProviderEnabled(provider: String) {
        }

        /**
         * GPS禁用时触发
         */
        override fun onProviderDisabled(provider: String) {
        }
    }

    private fun endLocation() {
        locationManager?.removeUpdates(locationListener)
        mJob?.cancel()
        mJob = null
    }

    private fun showLocation() {
        location ?: return

        //WGS-84 to GCJ-02
        var result = location!!.latitude to location!!.longitude
        // If conversion throws, result keeps the raw WGS-84 pair.
        runCatching {
            log("原始坐标 " + location!!.latitude + "   " + location!!.longitude)
            result = GPSConverterUtils.gps84ToGcj02(location!!.latitude, location!!.longitude)
        }.onFailure {
            log("坐标转换失败 $it")
        }
        log("最后坐标结果   " + result.first + "    " + result.second)
        // Code 0 marks success.
        mLocationListener?.invoke(BeanLocation(0, latitude = result.first, longitude = result.second))
    }

    fun onDestroy() {
        endLocation()
        // After this, only a new startLocation makes a new LocationManager; callbacks that arrive
        // later reach no listener.
        locationManager = null
        mLocationListener = null
    }

    fun log(v: String) {
        Mloger.d("定位日志   $v")
    }
}
