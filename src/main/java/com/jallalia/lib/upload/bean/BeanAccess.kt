/*
 * Gson-mapped holder for upload access values: key id, key secret, token and expire time, which
 * default to empty or zero.
 */
package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

data class BeanAccess(
    @SerializedName("access_key_id")
    var access_key_id:String="",
    @SerializedName("access_key_secret")
    var access_key_secret:String="",
    @SerializedName("token")
    var token:String="",
    @SerializedName("expire_time_in")
    var expire_time_in:Long=0


)
