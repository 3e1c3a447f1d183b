/*
 * Defines the extra key and Int codes for the teenager route's action type, and maps codes back to
 * Type.
 */
package com.jallalia.lib.arouter

object TeenagerSettingArgKeys {
    const val ACTION_TYPE = "actionType"

    enum class Type(val value: Int) {//如新增项记得加到typeOf方法中
        Setting(SETTING),
        Forget(FORGET)
    }

    /**
     * Unknown codes, such as 0 or 3, fall back to Setting.
     */
    fun typeOf(value: Int): Type {
        return when (value) {
            SETTING -> Type.Setting
            FORGET -> Type.Forget
            else -> Type.Setting
        }
    }

    private const val SETTING = 1
    private const val FORGET = 2
}
