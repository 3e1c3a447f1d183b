/*
 * Singleton that keeps the IM user's id and token in IMSPUtils. Both getters read storage on every
 * access, so a save or a clear shows up at the next read.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanUser
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.lib.im.utils.IMSPUtils

class IMUserInfo private constructor() {
    companion object {
        /**
         * Exported as instance() so that it does not clash with getInstance().
         */
        @get:JvmName("instance")
        val instance by lazy { IMUserInfo() }

        fun getInstance(): IMUserInfo {
            return instance
        }
    }

    val userId: Long
        get() = IMSPUtils.getLong(IMConstant.SP_USER_ID)
    /**
     * Exported as obtainUserId so that it does not clash with the getter of userId.
     */
    @JvmName("obtainUserId") fun getUserId() = userId

    val userToken: String
        get() = IMSPUtils.getString(IMConstant.SP_USER_TOKENID)


    fun saveUserInfo(user: IMBeanUser) {
        IMSPUtils.put(IMConstant.SP_USER_ID, user.id)
    }

    fun saveUserId(userId: Long) {
        IMSPUtils.put(IMConstant.SP_USER_ID, userId)
    }

    fun saveUserTokenId(tokenId: String) {
        IMSPUtils.put(IMConstant.SP_USER_TOKENID, tokenId)
    }

    /**
     * Calls IMSPUtils.clear(), which IMManager.logout has already called just before it.
     */
    fun clearUser() {
        IMSPUtils.clear()
    }
}
