/*
 * Result holder with no JSON keys, Serializable so Java serialization can carry it.
 */
package com.jallalia.lib.red.bean

import java.io.Serializable

data class BeanPayResult(
    var isSuss:Boolean=false,
    var status:Int=0,
    var msg:String="",
    var payWay:Int=0,
    var requestId:String="",
): Serializable
