/*
 * Declares Retrofit GET calls that each take the complete request URL through @Url and return an
 * unexecuted Call whose body is read into the named bean.
 */
package com.jallalia.encryptalbum.http

import com.jallalia.encryptalbum.bean.OssImgInfo
import com.jallalia.encryptalbum.bean.QNVidInfo
import com.jallalia.lib.bean.AlbumInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface AlbumService {
    @GET
    fun getOssImageInfo(@Url url: String): Call<OssImgInfo>

    @GET
    fun getQiNiuImageInfo(@Url url: String): Call<AlbumInfo>

    @GET
    fun getQiNiuVideoInfo(@Url url: String): Call<QNVidInfo>
}
