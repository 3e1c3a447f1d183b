/*
 * Holds a video message's path, duration, snapshot and optional size.
 */
package com.jallalia.im.basic.bean

data class MsgVideo(var videoPath: String, var duration: Int,
                    var snapshot: String,var w:Int=0,var h:Int=0)
