package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * No defaults, so Gson skips the constructor and a missing field leaves null here.
 */
data class BeanSMShare(
    @SerializedName("url")
    val url: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String
) {
    // Callers also write getUrl()/getTitle()/getDescription(); the JVM names keep them apart from the getters.
    @JvmName("obtainUrl") fun getUrl() = url
    @JvmName("obtainTitle") fun getTitle() = title
    @JvmName("obtainDescription") fun getDescription() = description
}
