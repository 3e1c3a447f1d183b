/*
 * Gson maps file_type, bucket and domain through annotations; type and folder carry none, so Gson
 * matches them by property name.
 */
package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

data class BeanDoMain (
    @SerializedName("file_type")
    var fileType:String="",
    @SerializedName("bucket")
    var bucket:String="",
    @SerializedName("domain")
    var domain:String="",
    var type:Boolean=false,
    var folder:String=""
    ){
}
