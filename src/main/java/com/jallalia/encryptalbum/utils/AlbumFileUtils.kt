/*
 * Turns an album item into the file payload object by copying its source, size, cover and video
 * length, and serializes that payload to a JSON string through JsonUtils.
 */
package com.jallalia.encryptalbum.utils

import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.BeanFileData
import com.jallalia.lib.utlis.JsonUtils

object AlbumFileUtils {

    fun changeFileContent(data: AlbumDetailBean): BeanFileData {
        return BeanFileData(data.src, data.width, data.height, data.cover_src, data.video_len)
    }

    fun changeFileContentStr(data: AlbumDetailBean): String {
        return changeFileContentStr(changeFileContent(data))
    }

    fun changeFileContentStr(data: BeanFileData): String {
        return JsonUtils.toJsonData(data)
    }

}
