/*
 * Answers which registration methods (phone, mail, account) are open by reading the register
 * config from SassConfigHelper, whose non-null result lets callers skip the null checks that
 * getRawRegisterConfig needs. Most checks fetch the config again through getRegisterConfigV2 and
 * log their result, and no state is kept here between calls. Two rules coexist: the Enabled checks
 * accept only set values (verify 1 or 2, password 1, account 1), while getAvailableMethodsCount,
 * getAvailableMethods and hasAnyMethodEnabled count any nonzero value. isConfigValid only checks
 * that every value is non-negative.
 */
package com.jallalia.lib.utlis

import com.jallalia.lib.bean.AuthConfig
import com.tencent.mars.xlog.Mloger

/**
 * 注册配置管理器
 */
object RegisterConfigManager {

    private const val TAG = "[RegisterConfigManager]"

    /**
     * 获取注册配置V2（带兜底机制）
     */
    @get:JvmName("registerConfigV2") val registerConfigV2 get() = getRegisterConfigV2()
    /**
     * Both properties are getter-backed, so each read fetches and logs again instead of caching.
     */
    @get:JvmName("loginConfigV2") val loginConfigV2 get() = getLoginConfigV2()
    fun getRegisterConfigV2(): AuthConfig {
        val config = SassConfigHelper.getRegisterConfigV2WithFallback()
        Mloger.d("$TAG getRegisterConfig: ${SassConfigHelper.getRegisterConfigV2Summary()}")
        return config
    }

    /**
     * 获取登录配置V2（带兜底机制）
     */
    fun getLoginConfigV2(): AuthConfig {
        val config = SassConfigHelper.getLoginConfigV2WithFallback()
        Mloger.d("$TAG getRegisterConfig: ${SassConfigHelper.getRegisterConfigV2Summary()}")
        return config
    }

    /**
     * 获取原始注册配置（可能为null）
     */
    fun getRawRegisterConfig(): AuthConfig? {
        // Reads the current config directly with no fallback, so it returns null when there is no
        // current config or it has no registerConfigV2.
        return SassConfigHelper.getCurrentSaasConfig()?.registerConfigV2
    }

    /**
     * 检查手机注册是否可用
     */
    fun isPhoneEnabled(): Boolean {
        // verify counts when it is 1 or 2; password only when it is 1. Each
        // getRegisterConfigV2 call fetches and logs again.
        val enabled = getRegisterConfigV2().phone.verify in 1..2 || getRegisterConfigV2().phone.password == 1
        Mloger.d("$TAG isPhoneEnabled: $enabled")
        return enabled
    }

    /**
     * 检查邮箱注册是否可用
     */
    fun isMailEnabled(): Boolean {
        // Same rule as isPhoneEnabled applied to mail: verify=2 with password=0 gives true, while
        // verify=3 with password=0 gives false.
        val enabled = getRegisterConfigV2().mail.verify in 1..2 || getRegisterConfigV2().mail.password == 1
        Mloger.d("$TAG isMailEnabled: $enabled")
        return enabled
    }

    /**
     * 检查账号注册是否可用
     */
    fun isAccountEnabled(): Boolean {
        val config = getRegisterConfigV2()
        // Only 1 enables account registration; a value of 2 is counted by getAvailableMethodsCount
        // but rejected here.
        val enabled = config.account == 1
        Mloger.d("$TAG isAccountEnabled: $enabled")
        return enabled
    }

    /**
     * 检查指定类型的注册方式是否可用
     */
    fun isRegisterMethodEnabled(method: String): Boolean {
        // Matching ignores case, so "Email" and "MAIL" both reach isMailEnabled; an unknown name
        // returns false instead of throwing.
        return when (method.lowercase()) {
            "phone" -> isPhoneEnabled()
            "mail", "email" -> isMailEnabled()
            "account" -> isAccountEnabled()
            else -> false
        }
    }

    /**
     * 获取可用的注册方式总数
     */
    fun getAvailableMethodsCount(): Int {
        val config = getRegisterConfigV2()
        var count = 0

        // Any nonzero value counts, including 2 or negatives. Example: phone verify=-1, password=0
        // counts phone, yet isPhoneEnabled returns false.
        if (config.phone.verify != 0 || config.phone.password != 0) count++
        if (config.mail.verify != 0 || config.mail.password != 0) count++
        if (config.account != 0) count++

        Mloger.d("$TAG getAvailableMethodsCount: $count")
        return count
    }

    /**
     * 获取可用的注册方式列表
     */
    fun getAvailableMethods(): List<String> {
        // The order is fixed as phone, mail, account, and each name appears at most once; mail is
        // always listed as "mail", never "email". An empty list means every value is zero.
        val methods = mutableListOf<String>()
        val config = getRegisterConfigV2()

        if (config.phone.verify != 0 || config.phone.password != 0) {
            methods.add("phone")
        }
        if (config.mail.verify != 0 || config.mail.password != 0) {
            methods.add("mail")
        }
        if (config.account != 0) {
            methods.add("account")
        }

        Mloger.d("$TAG getAvailableMethods: $methods")
        return methods
    }

    /**
     * 检查是否有任何注册方式可用
     */
    fun hasAnyMethodEnabled(): Boolean {
        // Follows the nonzero rule of getAvailableMethodsCount, not isPhoneEnabled and isMailEnabled.
        val hasAny = getAvailableMethodsCount() > 0
        Mloger.d("$TAG hasAnyMethodEnabled: $hasAny")
        return hasAny
    }

    /**
     * 验证配置的有效性
     */
    fun isConfigValid(): Boolean {
        val config = getRegisterConfigV2()

        // 检查所有值是否非负
        val phoneValid = config.phone.verify >= 0 && config.phone.password >= 0
        val mailValid = config.mail.verify >= 0 && config.mail.password >= 0
        val accountValid = config.account >= 0

        // Example: phone verify=2 with mail password=-1 makes mailValid false, so the whole config
        // is invalid even though phone alone would pass.
        val valid = phoneValid && mailValid && accountValid
        Mloger.d("$TAG isConfigValid: $valid")
        return valid
    }

    /**
     * 是否首次启动
     */
    fun isFirstLaunch(): Boolean {
        // Delegates entirely to SassConfigHelper; nothing in this object records launches.
        val firstLaunch = SassConfigHelper.isFirstLaunch()
        Mloger.d("$TAG isFirstLaunch: $firstLaunch")
        return firstLaunch
    }

    /**
     * 检查手机支持密码注册
     */
    fun isPhonePasswordEnabled(): Boolean {
        // Ignores verify, so a phone with verify=2 and password=0 reports false here yet true from
        // isPhoneEnabled.
        val enabled = getRegisterConfigV2().phone.password == 1
        Mloger.d("$TAG isPhonePasswordEnabled: $enabled")
        return enabled
    }

    /**
     * 检查手机支持验证码注册
     */
    fun isPhoneVerificationCodeEnabled(): Boolean {
        // Verification code is value 2 of verify; isPhoneEnabled treats verify 1 or 2 as enabled.
        val enabled = getRegisterConfigV2().phone.verify == 2
        Mloger.d("$TAG isPhoneVerificationCodeEnabled: $enabled")
        return enabled
    }

    /**
     * 检查邮箱支持密码注册
     */
    fun isMailPasswordEnabled(): Boolean {
        // Mail counterpart of isPhonePasswordEnabled, ignoring verify in the same way.
        val enabled = getRegisterConfigV2().mail.password == 1
        Mloger.d("$TAG isMailPasswordEnabled: $enabled")
        return enabled
    }

    /**
     * 检查邮箱支持验证码注册
     */
    fun isMailVerificationCodeEnabled(): Boolean {
        // Only 2 counts here, so verify=1 passes isMailEnabled but fails this check.
        val enabled = getRegisterConfigV2().mail.verify == 2
        Mloger.d("$TAG isMailVerificationCodeEnabled: $enabled")
        return enabled
    }

    /**
     * 检查账号支持密码注册
     */
    fun isAccountPasswordEnabled(): Boolean {
        // Same test as isAccountEnabled, logged under its own name.
        val enabled = getRegisterConfigV2().account == 1
        Mloger.d("$TAG isAccountPasswordEnabled: $enabled")
        return enabled
    }

    /**
     * 获取配置的详细信息用于调试
     */
    fun logCurrentConfig() {
        // One fetch feeds the value lines below.
        val config = getRegisterConfigV2()
        Mloger.d("$TAG Current RegisterConfig:")
        Mloger.d("$TAG - Phone-Verify: ${config.phone.verify}")
        Mloger.d("$TAG - Phone-Password: ${config.phone.password}")
        Mloger.d("$TAG - Mail-Verify: ${config.mail.verify}")
        Mloger.d("$TAG - Mail-Password: ${config.mail.password}")
        // Phone and mail print raw numbers, but account prints a label, so account=2 appears as
        // Unknown.
        Mloger.d("$TAG - Account: ${getAccountMethodDescription(config.account)}")
        // getAvailableMethodsCount makes its own fetch, so this total does not come from the
        // config read above.
        Mloger.d("$TAG - Total available: ${getAvailableMethodsCount()}")
    }

    private fun getPhoneMethodDescription(value: Int): String = when (value) {
        0 -> "Disabled"
        1 -> "Password"
        2 -> "Verification Code"
        else -> "Unknown"
    }

    private fun getMailMethodDescription(value: Int): String = when (value) {
        0 -> "Disabled"
        1 -> "Password"
        2 -> "Verification Code"
        else -> "Unknown"
    }

    private fun getAccountMethodDescription(value: Int): String = when (value) {
        0 -> "Disabled"
        1 -> "Password"
        else -> "Unknown"
    }
}
