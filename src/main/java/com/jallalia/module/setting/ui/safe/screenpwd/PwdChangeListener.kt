package com.jallalia.module.setting.ui.safe.screenpwd

/**
 * 密码切换回调
 */
interface PwdChangeListener {

    /**
     *  获取当前的锁屏密码类型
     */
    fun curScreenPwdType(): Int

    /**
     *  使用数字密码
     */
    fun useNumberPwd()

    /**
     *  使用手势密码
     */
    fun useGesturePwd()

    /**
     * 锁屏密创建，反转成功，可以关闭该界面了
     */
    fun setScreenPwdSuccess()

    /**
     * 锁屏密码输入次数到阈值
     */
    fun setScreenPwdInvalid()

    /**
     * 密码验证
     */
    fun isPwdVerified(): Boolean

    /**
     * 设置密码验证
     */
    fun setPwdVerified(verified: Boolean)


    /**
     * 是否需要使能自动登出
     */
    fun enableAutoLogout(): Boolean

    /**
     * 自动登出的次数
     */
    fun autoLogoutCount(): Int


    /**
     * 执行自动登出
     */
    fun logoutAccountNow()

    /**
     * 忘记密码处理
     */
    fun forgetPwd()
    /**
     * 是否开启了指纹
     */
    fun isFingerprintEnable(): Boolean

    /**
     * 指纹发生改变了
     */
    fun onFingerprintChanged()

    /**
     * 是登录引导吗
     */
    fun isLoginGuide(): Boolean
}
