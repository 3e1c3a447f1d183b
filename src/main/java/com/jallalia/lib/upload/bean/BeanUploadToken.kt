/*
 * Gson fills expireIn and uploadToken from expire_in and upload_token; absent keys leave zero and
 * an empty string.
 */
package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

data class BeanUploadToken(
    @SerializedName("expire_in")
    var expireIn: Long = 0,

    @SerializedName("upload_token")
    var uploadToken: String = ""
) {

}
