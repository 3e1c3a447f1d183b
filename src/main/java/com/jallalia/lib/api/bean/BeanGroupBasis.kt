package com.jallalia.lib.api.bean

import java.io.Serializable

/**
 * Basic facts of a group fetched from the server. A failed fetch gives a BeanGroupBasis with only
 * errCode (non-zero) and errMsg set.
 */
data class BeanGroupBasis(
    var id: Long = 0,
    var groupName: String = "",
    var superExpired: Long = 0,
    var isSuper: Boolean = false,
    var owner: Long = 0L,
    var killExpired: String = "",
    var killStatus: Int = 0,
    var errCode: Int = 0,
    var errMsg: String = ""
) : Serializable
