/*
 * Fetches image and video metadata by appending a processing query to a storage URL and executing
 * the matching AlbumService call synchronously on the calling thread. A null URL returns null
 * without making a request.
 */
package com.jallalia.encryptalbum.http

import com.jallalia.encryptalbum.bean.OssImgInfo
import com.jallalia.encryptalbum.bean.QNVidInfo
import com.jallalia.lib.bean.AlbumInfo
import com.jallalia.lib.http.BaseApi

object AlbumApi:BaseApi<AlbumService>(){
    fun getOssImageInfo(url: String?): OssImgInfo? {
        if (url == null)
            return null
        return provideAppService().getOssImageInfo("$url?x-oss-process=image/info").execute()?.body()
    }

    fun getQiNiuImageInfo(url: String?): AlbumInfo? {
        if (url == null)
            return null
        return provideAppService().getQiNiuImageInfo("$url?imageInfo").execute()?.body()
    }

    fun getQiNiuVideoInfo(url: String?): AlbumInfo? {
        if (url == null)
            return null
        var info: AlbumInfo? = null
        // Builds an AlbumInfo from the video response: size comes from the format block, and width
        // and height from streams whose codecType is "video", with the last such stream winning. A
        // null body leaves info null.
        provideAppService().getQiNiuVideoInfo("$url?avinfo").execute()?.body()?.apply {
            val aInfo = AlbumInfo()
            aInfo.size = this.format.size.toLong()
            this.streams.forEach {
                if (it.codecType == "video") {
                    aInfo.width = it.width
                    aInfo.height = it.height
                }
            }
            info = aInfo

        }
        return info
    }

    override fun getService(): Class<AlbumService> {
        return AlbumService::class.java
    }

}
