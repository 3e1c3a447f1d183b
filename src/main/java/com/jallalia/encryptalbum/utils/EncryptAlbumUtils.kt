/*
 * Holds the encrypted album's password settings and the flags that decide when the password must
 * be asked for again. Enable, type and try count are persisted in the sp_user file through
 * SPUtils, while pwdState, hasBackground and hasEnterEncryptAlbum live only in memory.
 * needShowAlbumPwdFirst combines these with the screen-password state, and getSpaceByByte formats
 * byte counts for the space screens.
 */
package com.jallalia.encryptalbum.utils

import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.SPUtils

import java.math.BigDecimal
import java.text.DecimalFormat

object EncryptAlbumUtils {
    private const val MMKV_FILE_NAME = "sp_user"            //使用的sp文件名
    private const val MMKV_PWD_STATE = "pwd_state"          // 指纹验证状态
    private const val MMKV_PWD_TRY_COUNT = "pwd_try_count"  //剩余尝试次数
    private const val MMKV_PWD_ENABLE = "pwd_enable"        //指纹验证是否生效
    private const val MMKV_PWD_TYPE = "pwd_type"            //验证类型
    private val df: DecimalFormat = DecimalFormat("#.00")
    var pwdState: Int = 0       //指纹验证状态
    var hasBackground: Boolean = false//是否后台
    var hasEnterEncryptAlbum: Boolean = false//是否进入过加密相册


    //设置验证类型
    fun setPwdEnable(enable: Boolean, type: Int = 1) {
        SPUtils.put(MMKV_FILE_NAME, MMKV_PWD_ENABLE, enable)
        SPUtils.put(MMKV_FILE_NAME, MMKV_PWD_TYPE, type)
        // Every change of the enabled state, here and in cancelPwd, resets the stored try count to
        // 0.
        setPwdTryCount(0)
    }

    //取消验证
    fun cancelPwd() {
        SPUtils.put(MMKV_FILE_NAME, MMKV_PWD_ENABLE, false)
        setPwdTryCount(0)
    }

    //获取剩余尝试次数
    fun pwdTryCount(): Int {
        // A failed read counts as 0 tries left instead of crashing the caller.
        return try {
            SPUtils.get(MMKV_FILE_NAME, MMKV_PWD_TRY_COUNT, 0)
        } catch (e: Exception) {
            0
        }
    }

    //设置剩余尝试次数
    fun setPwdTryCount(count: Int) {
        SPUtils.put(MMKV_FILE_NAME, MMKV_PWD_TRY_COUNT, count)
    }

    //判断是否已经开启验证
    fun isAlbumPwdEnable(): Boolean {
        return SPUtils.get(MMKV_FILE_NAME, MMKV_PWD_ENABLE, false)
    }

    /**
     * 是否需要展示指纹验证框
     * consume：是否消费
     */
    fun needShowAlbumPwdFirst(consume: Boolean = true): Boolean {
        //没有开启屏幕验证
        if (!ScreenPwdUtils.isScreenPwdEnable() && hasEnterEncryptAlbum) {
            LogUtil.d("${ScreenPwdUtils.hasScreenOff}, $hasBackground, " +
                    "${(System.currentTimeMillis() - ScreenPwdUtils.enterBackgroundStartTime) / 1000}")
            //熄屏后第一次进入前台 或 退入后台时间超过60秒
            val result = if (ScreenPwdUtils.hasScreenOff
                || (hasBackground && ((System.currentTimeMillis() - ScreenPwdUtils.enterBackgroundStartTime) > 60 * 1000))) {
                // Result is 1 when the screen was turned off or the app sat in background for over
                // 60000 ms; for example, 90 s away gives 90000 > 60000, so 1.
                1
            } else {
                0
            }
            // With consume, the screen-off and background flags are cleared even when the answer
            // is false, so one trip to the background leads to at most one prompt.
            if (consume) {
                ScreenPwdUtils.hasScreenOff = false
                hasBackground = false
            }
            return isAlbumPwdEnable() && result == 1 && UserInfoUtils.getInstance().isLogin()
        } else {
            return false
        }
    }

    //传入Byte值 显示单位GB值
    fun getSpaceByByte(value: Long): String {
        // Divides by 1024 cubed as a float, then truncates to two decimals with ROUND_DOWN:
        // 1610612736 bytes gives 1.5 and prints 1.50GB, while 1.999 GB prints 1.99GB.
        return "${BigDecimal((value.toFloat() / (1024 * 1024 * 1024)).toString()).setScale(
                2,
                BigDecimal.ROUND_DOWN
            )}GB"
    }
}
