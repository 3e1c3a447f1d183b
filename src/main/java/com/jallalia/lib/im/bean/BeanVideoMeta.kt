package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

/**
 *
 *
 * @Description:    视频参数
 */

data class BeanVideoMeta(
    @SerializedName("width")
    var width:Int = 0,
    @SerializedName("height")
    var height:Int = 0,
    @SerializedName("snapshotUrl")
    var snapshotUrl:String = ""
)
