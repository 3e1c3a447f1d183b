/*
 * Holds one upload's outcome: whether it succeeded, its url and a tag.
 */
package com.jallalia.lib.upload.bean

data class BeanUploadRes(
    var isSuss: Boolean = false,
    var url: String = "",
    var tag: String = "",
)
