/*
 * Pairs an image string with an id and an optional dbId.
 */
package com.jallalia.im.basic.bean

import java.io.Serializable

data class BeanImg(
    val id: Long,
    val dbId: Long? = null,
    var image: String
) : Serializable
