/*
 * Gson maps five snake_case JSON objects onto camelCase properties; Gson ignores Kotlin non-null
 * types, so a missing key can leave one null.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanServerInfo(
    @SerializedName("base_info")
    val baseInfo: BaseInfo,
    @SerializedName("features")
    val features: Features,
    @SerializedName("status_info")
    val statusInfo: StatusInfo,
    @SerializedName("addresses")
    val addresses: Addresses,
    @SerializedName("resource_config")
    val resourceConfig: ResourceConfig
)
