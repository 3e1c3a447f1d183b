/*
 * Pairs a header string with a list of child items of any type.
 */
package com.jallalia.im.basic.bean

data class BeanVoicecallBillGroup<T>(
        val header: String,
        val children: List<T>
)
