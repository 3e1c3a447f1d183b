/*
 * Keeps the album's space accounting in memory: the server's total and used bytes, plus bytes
 * queued for upload. Free space for new uploads is the total minus both, so 10 GB total, 4 GB on
 * the server and 3 GB queued leaves 3 GB.
 */
package com.jallalia.encryptalbum.utils

object AlbumUtils {
    var totalSpace = 0L                     // 总空间 （服务端提供）
    var usedLocalSpace = 0L                // 已使用的空间 （通过等待上传的文件计算）
    var usedServerSpace = 0L               // 已使用的空间 （服务端提供）

    // 获取剩余的服务端空间
    fun leftServerSpace(): Long {
        return totalSpace - usedServerSpace
    }

    // 获取剩余的本地空间
    fun leftLocalSpace(): Long {
        return leftServerSpace() - usedLocalSpace
    }

    //用户已使用服务端的空间
    fun addServerSpace(uploadedSpace: Long) {
        usedServerSpace += uploadedSpace
    }


    fun addLocalSpace(uploadingSpace: Long) {
        usedLocalSpace += uploadingSpace
    }

    fun removeServerSpace(remocedSpace: Long) {
        usedServerSpace -= remocedSpace
    }
}
