/*
 * Plain holder with no defaults, so every field (id, icon, name, time, key, sv) must be passed in.
 */
package com.jallalia.im.basic.bean

data class BeanAuth(
    var id: Long,
    var icon: String,
    var name: String,
    var time: Long,
    var key: String,
    var sv:String
)
