/*
 * Carries a moment id read from the capitalized JSON key MomentId.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanViolation (
    @SerializedName("MomentId")
    val momentId: String
)
