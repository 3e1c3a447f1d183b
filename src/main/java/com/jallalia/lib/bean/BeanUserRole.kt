package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * 描述：用户是否存在权限
 */
data class BeanUserRole(
    @SerializedName("is_privilege")
    var isPrivilege: Boolean = false
)
