/*
 * Mutable staff entry with id, icon and name; time defaults to null when omitted.
 */
package com.jallalia.im.basic.bean

data class BeanSevStaff(
    var id:Long,
    var icon:String,
    var name:String,
    var time:String?=null
)
