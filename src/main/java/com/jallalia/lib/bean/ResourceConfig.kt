/*
 * Holds four JSON-mapped strings: a file path plus cloud, storage and company names, each empty
 * when not set.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class ResourceConfig(
    @SerializedName("file_url")
    val fileUrl: String = "",//文件路径
    @SerializedName("cloud_provider")
    val cloudProvider: String = "",
    @SerializedName("storage_provider")
    val storageProvider: String = "",
    @SerializedName("company_name")
    val companyName: String = ""
)
