/*
 * Holds a file's name and size; path, localPath and ut have defaults.
 */
package com.jallalia.im.basic.bean

data class MsgFile(
    var name: String, var size: Long, var path: String? = "",
    var localPath: String? = "", var ut: Long = 0
)
