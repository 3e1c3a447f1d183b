/*
 * Pairs a friend object, read from the "UserInfo" key, with an Int "Type" code.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanSecretRec(
    @SerializedName("UserInfo")
    val firend: IMBeanFriend,
    @SerializedName("Type")
    val type: Int
)
