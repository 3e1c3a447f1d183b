/*
 * Serializable group record holding an id, a name, a super flag and its superExpired value.
 */
package com.jallalia.module.wallet.pay.bean

import java.io.Serializable

data class BeanSGGroup(
    val groupId: Long,
    val groupName: String,
    val superExpired: Long,
    val isSuper: Boolean
) : Serializable
