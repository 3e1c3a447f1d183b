package com.jallalia.lib.im.http

import com.jallalia.im.basic.bean.IMBeanContactName
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack

/**
 * User look-ups made by the IM module.
 */
object UserSocketApi : BaseSocketApi() {

    override var cmdOP: Int = 252

    /**
     * 按 id 查用户名称，ids 以逗号分隔
     */
    fun userGetName(ids: String): SocketDataBack<MutableList<IMBeanContactName>> {
        return sendSocketTask<MutableList<IMBeanContactName>>("/user/get_name", hashMapOf<String, Any?>("ids" to ids))
    }

    /**
     * 按 id 查用户名称和头像，ids 以逗号分隔
     */
    fun userUserInfos(ids: String): SocketDataBack<MutableList<IMBeanContactName>> {
        return sendSocketTask<MutableList<IMBeanContactName>>("/user/user_infos", hashMapOf<String, Any?>("ids" to ids))
    }

    /**
     * 校验当前用户的 VIP 权限，成功即有权限
     */
    fun checkVipPermission(): SocketDataBack<Any> {
        return sendSocketTask<Any>("/user/check_vip_permission", hashMapOf())
    }
}
