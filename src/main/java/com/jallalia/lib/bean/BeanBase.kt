/*
 * Shared msg and code fields that serializable response beans inherit.
 */
package com.jallalia.lib.bean

import java.io.Serializable

open class BeanBase(
    var msg: String = "",
    var code: Int = 0
): Serializable
