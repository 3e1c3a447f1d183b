/*
 * Wraps the single task_id value, which Gson reads into taskId.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanUpload(
    @SerializedName("task_id") val taskId: Long
)
