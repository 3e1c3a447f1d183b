/*
 * Pairs the center and SaaS server entries from one reply, without defaults.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanSassEntrance(
    @SerializedName("center_cfg")
    val centerCfg: BeanServer,
    @SerializedName("saas_cfg")
    val saasCfg: BeanServer
)
