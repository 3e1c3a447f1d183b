/*
 * Field names are snake_case, and each default is zero or false, so it can be built without
 * arguments.
 */
package com.jallalia.im.basic.bean

data class BeanDestroyInvite(
    var result_id: Int = 0,
    var plan: Int = 0,
    var notify: Boolean = false,
    var destroy_time: Int = 0
)
