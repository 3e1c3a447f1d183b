package com.jallalia.lib.imageload.utils

import android.content.Context
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object ImgLoaderUtils {
    private const val MATCH_DOMAIN_MINIO = "minio"
    const val MATCH_DOMAIN_COM = ".imagehost-a.example/"
    const val MATCH_DOMAIN_XYZ = ".imagehost-b.example/"
    const val MATCH_DOMAIN_CLUB = ".imagehost-c.example/"
    const val MATCH_DOMAIN_ALI = "ali"
    const val MATCH_DOMAIN_QN = "qn"
    const val MATCH_DOMAIN_TENCENT = "myqcloud"
    const val MATCH_DOMAIN_HUAWEI = "myhuaweicloud"
    private const val CLOUD_ALI = "aliyun"
    private const val CLOUD_TENCENT = "tencent"
    private const val CLOUD_HUAWEI = "huawei"
    private const val CLOUD_MINIO = "minio"
    /**
     * Shared state read by every URL builder; a key outside the four CLOUD_ values makes both
     * builders return their input unchanged.
     */
    private var mCloudProvider: String = CLOUD_TENCENT

    fun isMinioCloud(): Boolean {
        return mCloudProvider == CLOUD_MINIO
    }

    fun initCloudProvider(cloudProvider: String) {
        // An empty key is ignored so the current provider stays; any other string is stored even
        // if it matches no CLOUD_ constant.
        if (cloudProvider.isNotEmpty()) {
            mCloudProvider = cloudProvider
        }
    }

    /**
     *   对图片URL地址进行解析与判断
     *
     * @param url
     * @return 0=非本系统镜像服务器上的图片资源；1=阿里云OSS；2=七牛云KO；3=本地文件；4=腾讯云；5=华为云；6=Minio；
     */
    fun checkImageIsJx(url: String): Int {
        // Order settles overlaps: an https URL containing both "myqcloud" and "minio" returns 4,
        // and a non-http string containing MATCH_DOMAIN_COM returns 1 before isLocal is reached.
        return when {
            isOssImgAddr(url) -> 1
            isQiNiuImgAddr(url) -> 2
            isTencentImgAddr(url) -> 4
            isHuaweiImgAddr(url) -> 5
            isMinioImgAddr(url) -> 6
            isLocal(url) -> 3
            else -> 0
        }
    }

    /**
     * 获取压缩过的图片地址
     * @param originUrl 原图的URL
     * @param compressionSize 压缩的大小
     * @return
     */
    @JvmStatic
    fun getImgUrlCompression(originUrl: String?, compressionSize: Int): String {
        var originUrl = originUrl
        // Null or empty input yields an empty string, so callers always get a non-null result.
        if (originUrl.isNullOrEmpty()) {
            return ""
        }
        if (isLocal(originUrl)) {
            return originUrl
        } else
        // 先去掉已有的尺寸参数；仍带有其他查询参数的图片直接返回，否则给原图的url增加一个尺寸处理的参数
            when (mCloudProvider) {
                CLOUD_ALI -> {
                    // 有oss尺寸参数了，又要改尺寸重新压缩，就先把原始链接弄出来
                    if (originUrl.contains("x-oss-process=image/resize")) {
                        originUrl = originUrl.substringBeforeLast("?")
                    }

                    val httpUrl = originUrl.toHttpUrlOrNull()
                    return if (httpUrl != null && httpUrl.querySize > 0) {
                        originUrl
                    } else {
                        //增加请求图片的大小
                        "$originUrl?x-oss-process=image/resize,m_mfit,h_${compressionSize},w_${compressionSize}"
                    }
                }

                CLOUD_HUAWEI -> {
                    if (originUrl.contains("?x-image-process=image/resize")) {
                        originUrl = originUrl.substringBeforeLast("?")
                    }

                    val httpUrl = originUrl.toHttpUrlOrNull()
                    if (httpUrl != null && httpUrl.querySize > 0) {
                        return originUrl
                    } else {
                        // Only width is set here; size 300 appends
                        // "?x-image-process=image/resize,w_300,limit_0".
                        return "$originUrl?x-image-process=image/resize,w_${compressionSize},limit_0"
                    }
                }

                CLOUD_TENCENT -> {
                    if (originUrl.contains("?imageMogr2/thumbnail")) {
                        originUrl = originUrl.substringBeforeLast("?")
                    }

                    val httpUrl = originUrl.toHttpUrlOrNull()
                    return if (httpUrl != null && httpUrl.querySize > 0) {
                        originUrl
                    } else {
                        "${originUrl}?imageMogr2/thumbnail/${compressionSize}x"
                    }
                }

                CLOUD_MINIO -> {
                    if (originUrl.contains("?image_resize=")) {
                        originUrl = originUrl.substringBeforeLast("?")
                    }
                    // No query check is made in this branch; the parameter is appended whenever
                    // the old one was removed or absent, e.g. size 64 adds "?image_resize=64x64".
                    return "$originUrl?image_resize=${compressionSize}x${compressionSize}"
                }

                else -> {
                    return originUrl
                }
            }
    }

    /**
     *  获取原图的地址
     */
    fun getImgUrlOri(url: String): String {
        var oriUrl = url
        if (isLocal(oriUrl)) {
            return oriUrl
        } else
        // 如果是云存储图片，直接砍掉压缩参数，拿原始路径
            when (mCloudProvider) {
                CLOUD_ALI -> {
                    if (oriUrl.contains("?x-oss-process=image/resize")) {
                        oriUrl = oriUrl.substringBeforeLast("?")
                    }
                }

                CLOUD_HUAWEI -> {
                    if (oriUrl.contains("?x-image-process=image/resize")) {
                        oriUrl = oriUrl.substringBeforeLast("?")
                    }
                }

                CLOUD_TENCENT -> {
                    if (oriUrl.contains("?imageMogr2/thumbnail")) {
                        oriUrl = oriUrl.substringBeforeLast("?")
                    }
                }

                CLOUD_MINIO -> {
                    if (oriUrl.contains("?image_resize=")) {
                        oriUrl = oriUrl.substringBeforeLast("?")
                    }
                }
            }

        return oriUrl
    }

    /**
     * 是否是阿里云OSS图片上的图片
     */
    fun isOssImgAddr(url: String?): Boolean {
        // With null input every ?. test yields null, and == true turns that into false; the "ali"
        // test is a plain prefix match on whatever follows the scheme.
        return url?.contains(MATCH_DOMAIN_COM) == true
                || url?.contains(MATCH_DOMAIN_XYZ) == true
                || url?.startsWith("http://${MATCH_DOMAIN_ALI}") == true
                || url?.startsWith("https://${MATCH_DOMAIN_ALI}") == true
    }

    /**
     * 是否是七牛云上的图片
     */
    fun isQiNiuImgAddr(url: String?): Boolean {
        return url?.contains(MATCH_DOMAIN_CLUB) == true
                || url?.startsWith("http://${MATCH_DOMAIN_QN}") == true
                || url?.startsWith("https://${MATCH_DOMAIN_QN}") == true
    }

    /** 去匹配腾讯云是否为业务对象存储
     * @param url
     * @return
     */
    fun isTencentImgAddr(url: String?): Boolean {
        // The ?: false turns a null scheme test into false so the grouped result can join the &&
        // test.
        return (url?.startsWith("http://") ?: false
                || url?.startsWith("https://") ?: false)
                && url?.contains(MATCH_DOMAIN_TENCENT) == true
    }

    /** 去匹配华为云是否为业务对象存储
     * @param url
     * @return
     */
    fun isHuaweiImgAddr(url: String?): Boolean {
        return (url?.startsWith("http://") ?: false
                || url?.startsWith("https://") ?: false)
                && url?.contains(MATCH_DOMAIN_HUAWEI) == true
    }

    /**
     * 是否是Minio上的图片
     */
    fun isMinioImgAddr(url: String?): Boolean {
        return (url?.startsWith("http://") ?: false
                || url?.startsWith("https://") ?: false)
                && url?.contains(MATCH_DOMAIN_MINIO) == true
    }

    /**
     * dp转成px
     * @param context
     * @param dpValue
     * @return
     */
    internal fun dip2px(context: Context, dpValue: Float): Int {
        // Example: density 2.625 and 10dp give 26.25 + 0.5 = 26.75, truncated to 26; adding 0.5
        // rounds positive values to the nearest pixel.
        val scale = context.getResources().getDisplayMetrics().density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 本地图片加载
     * @param url
     * @return
     */
    fun isLocal(url: String?): Boolean {
        // Null is not local, but an empty string is.
        return url != null && !url.startsWith("http://") && !url.startsWith("https://")
    }

}
