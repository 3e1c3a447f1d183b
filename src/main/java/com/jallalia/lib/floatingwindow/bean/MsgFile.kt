/*
 * File record whose paths default to empty strings and whose ut defaults to zero.
 */
package com.jallalia.lib.floatingwindow.bean

data class MsgFile(
    var name: String,
    var size: Long,
    var path: String = "",
    var localPath: String? = "",
    var ut: Long = 0,
)
