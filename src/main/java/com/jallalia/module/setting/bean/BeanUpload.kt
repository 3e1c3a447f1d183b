/*
 * Pairs an id with local and server strings, all nullable and null by default.
 */
package com.jallalia.module.setting.bean

data class BeanUpload(
    var id:Long?=null,
    var local:String?=null,
    var server:String?=null,
)
