/*
 * Object-storage settings read by Gson: only customDomain and bucket_url carry explicit key names,
 * and absent keys stay empty strings.
 */
package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

data class OssConfig(
    val domain: String = "",
    val bucket: String = "",
    @SerializedName("customDomain")
    val customDomain: String = "",
    @SerializedName("bucket_url")
    val bucketUrl: String = "",
    val endpoint: String = "",
    val region: String = "",
)
