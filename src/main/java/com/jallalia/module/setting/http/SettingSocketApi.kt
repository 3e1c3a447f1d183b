/*
 * Defines the settings and account calls of the app as one singleton socket API built on
 * BaseSocketApi. Each function pairs a route string with a freshly built parameter map and passes
 * both to the inherited sendSocketTask. The type argument names the result type each call expects,
 * such as a list of safety-centre sections or a device-kick result. The object holds no mutable
 * state besides the overridden cmdOP, so calls need no set order.
 */
package com.jallalia.module.setting.http

import com.blankj.utilcode.util.EncryptUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.bean.BeanLogAutoReport
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.bean.BeanCancelAccount
import com.jallalia.module.setting.bean.BeanCancelAccountTip
import com.jallalia.module.setting.bean.BeanKickDeviceResult
import com.jallalia.module.setting.bean.BeanLoggedDevice
import com.jallalia.module.setting.bean.BeanSafeClass
import com.jallalia.module.setting.bean.BeanSafeClassChild
import com.jallalia.module.setting.bean.SafeConfig
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.MacAddressManager

object SettingSocketApi : BaseSocketApi() {
    /**
     * Overrides the inherited command value; every request sent through this object uses it.
     */
    override var cmdOP: Int = 0xFC
    fun userCancelWC() = sendSocketTask<Any>(
        "/user/cancelWC",
        hashMapOf()
    )

    /**
     * Reports device and build details for the current install, so the result type is Any.
     */
    fun userAddDeviceId(
        deviceId: String?,
        brand: String,
        phoneModel: String
    ) = sendSocketTask<Any>(
        "/user/addDeviceId",
        hashMapOf<String, Any?>().apply {
            // A null deviceId leaves the key out entirely rather than sending a null value.
            deviceId?.let { put("deviceId", it) }
            // The version code is sent here as a string, while safeConfig sends the same value
            // unconverted.
            put("appVersion", AppUtils.getAppVersionCode().toString())
            put("source", AppUtils.getMateDataKey("UMENG_CHANNEL"))
            put("brand", brand)
            // The "avenues" key is added only on the Google channel; other channels send no such
            // key.
            if (AppUtils.isGoogleChannel()) {
                put("avenues", "google")
            }
            put("system", "android")
            put("phoneModel", phoneModel)
            put("mac", MacAddressManager.getAdresseMAC(BaseApp.instance()))
        }
    )

    /**
     * 设置密码
     * @param [cellphone] 手机号
     * @param [vcode] 验证码
     * @param [password] 密码
     * @param [regionId] 国码
     * @return [SocketDataBack]
     */
    fun userSetPwd(
        cellphone: String,
        vcode: String,
        password: String,
        regionId: String
    ) = sendSocketTask<Any>(
        "/user/setPwd",
        hashMapOf<String, Any?>().apply {
            put("cellphone", cellphone)
            // The blankj MD5 helper gives uppercase hex, so lowercase() is applied to send a
            // lowercase digest instead of the plain password.
            put(
                "password",
                EncryptUtils.encryptMD5ToString(password).lowercase()
            )
            put("vcode", vcode)
            put("regionId", regionId)
        }
    )

    /**
     * 忘记密码重置密码
     * @param [cellphone] 手机号
     * @param [vcode] 验证码
     * @param [password] 密码
     * @param [regionId] 国码
     * @return [SocketDataBack]
     */
    fun userResetPwd(
        cellphone: String,
        vcode: String,
        password: String,
        regionId: String
    ) = sendSocketTask<Any>(
        "/user/resetPwd",
        hashMapOf<String, Any?>().apply {
            put("cellphone", cellphone)
            // Hashes with the app's own EncryptUtils rather than the blankj class used in
            // userSetPwd, then lowercases the result.
            put(
                "password",
                com.jallalia.utlis.EncryptUtils.encryptMD5ToString(password).lowercase()
            )
            put("vcode", vcode)
            put("regionId", regionId)
        }
    )

    /**
     * @param [phone] 手机号
     * @param [code] 验证码
     * @param [regionId] 国码
     * @return [SocketDataBack]
     */
    fun userCpn(
        phone: String,
        code: String,
        regionId: String
    ) = sendSocketTask<Any>(
        "/user/cpn",
        hashMapOf<String, Any?>().apply {
            // The phone and code parameters go out under the keys "cellphone" and "vcode".
            put("cellphone", phone)
            put("vcode", code)
            put("regionId", regionId)
        }
    )


    /**
     * All parameters default to null and each null is skipped, so a call with no arguments sends
     * an empty map. Keys here use snake_case, for example "region_id" rather than "regionId".
     */
    fun userCancelAccount(
        phone: String? = null,
        code: String? = null,
        regionId: String? = null
    ) = sendSocketTask<BeanCancelAccount>(
        "/user/cancel_account",
        hashMapOf<String, Any?>().apply {
            phone?.let { put("phone", it) }
            code?.let { put("code", it) }
            regionId?.let { put("region_id", it) }
        }
    )

    fun userCancelAccountTip() = sendSocketTask<BeanCancelAccountTip>(
        "/user/cancel_account_tip",
        hashMapOf()
    )

    fun indexReport(
        url: String,
        date: String
    ) = sendSocketTask<Any>(
        "/index/report",
        hashMapOf<String, Any?>().apply {
            // Sends a fixed os value of 1 with the reported URL and date strings.
            put("os", 1)
            put("url", url)
            put("date", date)
        }
    )

    /**
     * Passes the lock-screen change type through unchanged as an Int.
     */
    fun screenChange(
        type: Int,
    ) = sendSocketTask<Any>(
        "/analysis/lock_screen_change_record",
        hashMapOf<String, Any?>().apply {
            put("type", type)
        }
    )

    /**
     *获取安全中心栏目
     */
    fun safeClass() =
        sendSocketTask<List<BeanSafeClass>>(
            "/index/safe_class",
            hashMapOf()
        )

    /**
     *获取安全中心栏目详情页数据
     */
    fun safeClassContent(
        id: Long
    ) = sendSocketTask<List<BeanSafeClassChild>>(
        "/index/safe_class_content",
        hashMapOf<String, Any?>().apply {
            // The section id comes from an entry returned by safeClass.
            put("id", id)
        }
    )

    fun safeConfig() = sendSocketTask<SafeConfig>(
        "/index/moneyUsable",
        hashMapOf<String, Any?>().apply {
            // Sends the same fixed os value as indexReport, plus the version code and channel read
            // from app metadata.
            put("os", 1)
            put("version", AppUtils.getAppVersionCode())
            put("channel", AppUtils.getMateDataKey("UMENG_CHANNEL"))
        }
    )

    /**
     * This overload takes no arguments; the one taking recordId posts to a different route.
     */
    fun checkAutoReport() = sendSocketTask<BeanLogAutoReport>(
        "saas_app/check_auto_report",
        hashMapOf<String, Any?>().apply {
            // Falls back to an empty phone when no user info is stored, and likewise for a null
            // server id.
            put("phone", UserInfoUtils.getInstance().getUserInfo()?.cellphone ?: "")
            put("service_id", SassCons.serverId ?: "")
        }
    )

    /**
     * 错误上报
     */
    fun checkAutoReport(recordId: String) = sendSocketTask<Unit>(
        "saas_app/error_report",
        hashMapOf<String, Any?>().apply {
            // The record id is sent under the key "auto_id".
            put("auto_id", recordId)
        }
    )

    /**
     * 获取登录设备列表
     */
    fun getLoginDevices() = sendSocketTask<List<BeanLoggedDevice>>(
        "/user/login_device",
        hashMapOf()
    )

    /**
     * 踢设备下线
     * @param [token] 要踢下线的设备的token标识
     */
    fun kickLoginDevice(
        token: String,
        deviceId: String
    ) = sendSocketTask<BeanKickDeviceResult>(
        "/user/kick_login_device",
        hashMapOf<String, Any?>().apply {
            // Both the device token and its device id are sent, under "token" and "device_id".
            put("token", token)
            put("device_id", deviceId)
        }
    )

}
