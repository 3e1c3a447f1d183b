/*
 * Holds a placement id and a count, defaulting to an empty id and zero.
 */
package com.jallalia.module.im.ui.web.entity

data class BeanTencentAd(
    val placementId: String = "",
    val count: Int = 0
)
